/*
 * Drives MainActivity from its launch through the splash to the home destination under
 * Robolectric, along three paths: signing in with mail from the login dialog, skipping that
 * dialog, and a later launch after an earlier sign-in. Each test launches through launchMain and
 * then polls the navigation controller of the activity's NavHostFragment with awaitMain.
 * Afterwards it reads the Koin-held AccountManager to check whether the viewer is signed in.
 * stopMain runs after each test and tears down Koin and the stub server, so the next launch starts
 * afresh.
 */
package ru.pelraro.channel.start

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.fragments.SplashFragmentImplementation
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.stopMain
import stubs.server.StubServer

/** The ways from the splash to home, from the launcher intent with the stub server. */
@RunWith(RobolectricTestRunner::class)
class SplashToHomeTest {

    /**
     * Without this, Koin and the app's process-wide singletons would carry over into the next
     * test's launch.
     */
    @After
    fun stop() = stopMain()

    /**
     * This is a getter rather than a stored value: each test's app starts its own Koin, so the
     * manager comes from whichever context is current when it is called.
     */
    private val accounts get() = KoinContextHandler.get().get<AccountManager>()

    private fun host(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment

    /**
     * Waits for the login destination, then takes the only LoginDialog among the host's children
     * (single() fails on none or several). It returns the dialog window's decor view, because the
     * dialog's buttons live in its own window and not in the activity's.
     */
    private fun loginDialog(activity: MainActivity): View {
        val nav = host(activity).navController
        awaitMain("the login dialog") { nav.currentDestination?.id == R.id.login }
        val dialog = host(activity).childFragmentManager.fragments.filterIsInstance<LoginDialog>().single()
        return (dialog as DialogFragment).requireDialog().window!!.decorView
    }

    /** Waits for home; a new user's onboarding cards come first, and are finished as their screen does. */
    private fun awaitHome(activity: MainActivity) {
        val nav = host(activity).navController
        awaitMain("home") {
            // Calling onCardsFinished on the onboarding screen's listener lets navigation move on
            // to home on a later poll.
            if (nav.currentDestination?.id == R.id.tinder_fragment) {
                host(activity).childFragmentManager.fragments.filterIsInstance<TinderFragment.TinderListener>()
                    .single().onCardsFinished()
            }
            nav.currentDestination?.id == R.id.home
        }
        // Once home is reached, no splash fragment may be left among the host's children.
        assertTrue(host(activity).childFragmentManager.fragments.none { it is SplashFragmentImplementation })
    }

    @Test
    fun mailSignInLeadsHomeSignedIn() {
        val activity = launchMain().get()
        loginDialog(activity).findViewById<View>(R.id.mail_login)!!.performClick()
        // the mail stand-in's sign-in page, and its answer back to the activity
        val request = shadowOf(activity).nextStartedActivityForResult
        // This request code is the one the mail SDK's result handler expects.
        assertEquals(MailRuAuthSdk.REQUEST_CODE, request.requestCode)
        val page = Robolectric.buildActivity(AuthActivity::class.java, request.intent).create().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)

        awaitHome(activity)
        assertTrue(accounts.getAccount().isSuccessState)
    }

    @Test
    fun skipLeadsHomeSignedOut() {
        val activity = launchMain().get()
        loginDialog(activity).findViewById<View>(R.id.cancel_action)!!.performClick()

        awaitHome(activity)
        assertFalse(accounts.getAccount().isSuccessState)
    }

    @Test
    fun aSecondLaunchWithAValidAccountGoesStraightHome() {
        // Here the sign-in happens before any activity exists. The first-launch flag is set and
        // the auth page's result goes straight to handleMailResult, and the account must reach
        // success state before launchMain.
        StubServer.start()
        KoinContextHandler.get().get<LoginProvider>().markFirstLaunchDone()
        val page = Robolectric.buildActivity(AuthActivity::class.java).create().get()
        accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        awaitMain("the mail account") { accounts.getAccount().isSuccessState }

        val activity = launchMain().get()
        awaitHome(activity)
        // No login dialog among the host's children shows that the splash skipped the sign-in
        // offer.
        assertEquals(null, host(activity).childFragmentManager.fragments.filterIsInstance<LoginDialog>().singleOrNull())
        assertTrue(accounts.getAccount().isSuccessState)
    }
}
