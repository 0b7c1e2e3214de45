/*
 * Launches MainActivity from its launcher intent and checks where the splash leads. A first launch
 * shows the login dialog, and a refused account shows a validation error with retry. Back finishes
 * the activity, and a deeplink reaches its screen. Fragments are found among the children of the
 * NavHostFragment in R.id.host. refusedAccount and the deeplink test prepare state through Koin
 * before launchMain, and stopMain runs after each test.
 */
package ru.pelraro.channel.start

import android.net.Uri
import android.view.View
import android.widget.TextView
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
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.fragments.SearchFragment
import ru.pelraro.channel.presentationlayer.fragments.SplashFragmentImplementation
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.MailOAuthApi
import stubs.server.StubServer

/** The app from its launcher intent: the splash, its sign-in dialog, Back, errors. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainStartTest {

    @After
    fun stop() = stopMain()

    /**
     * The cast fails if the host container holds no NavHostFragment.
     */
    private fun host(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment

    private fun splash(activity: MainActivity) =
        host(activity).childFragmentManager.fragments.filterIsInstance<SplashFragmentImplementation>().single()

    /** A later launch: the first one done, a mail account signed in and then refused by the stub. */
    private fun refusedAccount() {
        StubServer.start()
        val koin = KoinContextHandler.get()
        // Marks the first launch as done, so the splash validates the account instead of leading
        // to the login dialog as in the first test.
        koin.get<LoginProvider>().markFirstLaunchDone()
        val accounts = koin.get<AccountManager>()
        val page = Robolectric.buildActivity(AuthActivity::class.java).create().get()
        // Signs in by handing the result AuthActivity set during create to the account manager,
        // with the SDK's request code.
        accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        awaitMain("the mail account") { accounts.getAccount().isSuccessState }
        // StubServer.start() is called again to reach its OAuth API. Revoking after sign-in leaves
        // the app holding a token the server now refuses.
        StubServer.start().api<MailOAuthApi>().revokeAll()
    }

    private fun snackbar(activity: MainActivity, id: Int): TextView? =
        splash(activity).view?.rootView?.findViewById(id)

    @Test
    fun aFirstLaunchShowsTheSplashThenTheLoginDialog() {
        // Nothing is prepared, so this launch counts as a first launch.
        val activity = launchMain().get()
        val nav = host(activity).navController
        awaitMain("the login dialog") { nav.currentDestination?.id == R.id.login }
        // the splash stays under the dialog, on screen
        assertEquals(R.id.splash, nav.previousBackStackEntry?.destination?.id)
        assertTrue(splash(activity).isResumed && splash(activity).requireView().isShown)

        val dialog = host(activity).childFragmentManager.fragments.filterIsInstance<LoginDialog>().single()
        // The dialog has its own window, so its views are found in that window's decor view rather
        // than the activity's.
        val window = (dialog as DialogFragment).requireDialog().window!!.decorView
        assertTrue(window.findViewById<View>(R.id.mail_login)!!.isShown)
        assertTrue(window.findViewById<View>(R.id.legal)!!.isShown)
        screenshot(window, "start-login")
    }

    @Test
    fun aRefusedAccountShowsTheErrorWithRetry() {
        refusedAccount()
        val activity = launchMain().get()
        // Allows up to 20 seconds for validation to fail and the snackbar to appear.
        awaitMain("the validation error", 20_000) { snackbar(activity, com.google.android.material.R.id.snackbar_text) != null }
        val app = activity.application
        assertEquals(app.getString(R.string.text_splash_validation_error_default),
            snackbar(activity, com.google.android.material.R.id.snackbar_text)!!.text.toString())
        assertEquals(app.getString(R.string.app_retry),
            snackbar(activity, com.google.android.material.R.id.snackbar_action)!!.text.toString())
        // The error keeps the app on the splash destination.
        assertEquals(R.id.splash, host(activity).navController.currentDestination?.id)
    }

    @Test
    fun backAtTheRootFinishesTheActivity() {
        refusedAccount()
        val activity = launchMain().get()
        awaitMain("the validation error", 20_000) { snackbar(activity, com.google.android.material.R.id.snackbar_text) != null }
        // Checked before Back, so the next assertion shows that Back caused the finish.
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeeplinkReachesItsScreenAfterTheSplash() {
        StubServer.start()
        KoinContextHandler.get().get<LoginProvider>().markFirstLaunchDone()
        // The link opens search with the query "news".
        val activity = launchMain(Uri.parse("channel://screen/search?q=news")).get()
        val nav = host(activity).navController
        awaitMain("the search screen") {
            // a new user's onboarding cards come first: finished as their screen does
            if (nav.currentDestination?.id == R.id.tinder_fragment) {
                host(activity).childFragmentManager.fragments.filterIsInstance<TinderFragment.TinderListener>()
                    .single().onCardsFinished()
            }
            nav.currentDestination?.id == R.id.search
        }
        assertTrue(host(activity).childFragmentManager.fragments.single { it is SearchFragment }.isResumed)
        // The splash fragment must be removed from the host, not merely hidden behind the search
        // screen.
        assertTrue(host(activity).childFragmentManager.fragments.none { it is SplashFragmentImplementation })
    }
}
