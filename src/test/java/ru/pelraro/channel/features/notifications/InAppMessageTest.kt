package ru.pelraro.channel.features.notifications

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.channel.R
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoActionsContextDialog
import ru.pelraro.channel.presentationlayer.fragments.AccountFragment
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import ru.pelraro.channel.presentationlayer.widgets.SimpleMenuItemWidget
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.navHost
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.screenshot
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.libnotify.ui.activities.NewImageAndTextActivity
import stubs.server.StubServer

/**
 * In-app messages from the start: the signed-in viewer's account reaches the notify
 * library, which fetches the stub notify server's in-apps (stubs/data/notify.json), signed; a
 * bookmark, the in-app's trigger, shows it, and its button opens its landing in the app. Signed
 * out, nothing is fetched; a viewer who signs in after the instance registered gets them on the
 * next open.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings get() = app.getSharedPreferences("NOTIFY_SETTINGS", Context.MODE_PRIVATE)
    private val stored get() = settings.getString("notify_inapp_objects", null).orEmpty()
    private val fetches get() = StubServer.start().log.filter { it.endsWith("/inapp") }

    @After
    fun stop() = stopMain()

    /** The next activity the app started whose class is [name], past any other started before it. */
    private fun started(name: String): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == name }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // for the screenshot
    fun signedInTheInAppIsFetchedShownAfterABookmarkAndOpensItsLanding() {
        val controller = launchHome()
        // the fetch waits for the instance's first registration, no sooner than 30 s after start
        assertTrue("the in-app fetched and waiting for its event", runUntil(90_000) {
            "favourites-1" in stored && "WAITING_FOR_CONTENT_AND_EVENT" in stored
        })
        assertEquals(1, fetches.size)

        // the bookmark, from the current video's menu
        val host = navHost(controller.get()).childFragmentManager
        host.fragments.filterIsInstance<VideoFragment>().first().requireView().findViewById<View>(R.id.video_context_menu)!!.performClick()
        awaitMain("the video's menu") { host.fragments.any { it is VideoActionsContextDialog && it.isResumed } }
        host.fragments.filterIsInstance<VideoActionsContextDialog>().first().requireView().findViewById<ViewGroup>(R.id.container)!!.children
            .filterIsInstance<SimpleMenuItemWidget>().first { it.title.text == app.getString(R.string.caption_menu_video_add_favorite) }.performClick()
        var shown: Intent? = null
        assertTrue("the in-app shown", runUntil(20_000) { started(NewImageAndTextActivity::class.java.name)?.also { shown = it } != null })
        val landing = Robolectric.buildActivity(NewImageAndTextActivity::class.java, shown).setup().get()
        fun text(name: String) = landing.findViewById<TextView>(landing.resources.getIdentifier(name, "id", app.packageName))
        assertTrue("the in-app rendered", runUntil { text("titleTextView")?.text?.toString() == "Видео в избранном" })
        // its two buttons, and not the slot that it leaves empty
        assertEquals(listOf(true, true, false), (0..2).map { text("button$it")!!.isShown })
        runUntil(500) { false } // a frame laid out
        screenshot(landing.window.decorView, "inapp-landing")

        text("button0")!!.performClick()
        var link: Intent? = null
        assertTrue("its landing opened", runUntil { started(controller.get().javaClass.name)?.also { link = it } != null })
        assertEquals("channel://screen/account", link!!.dataString)
        controller.newIntent(link)
        assertTrue("the account screen", runUntil(20_000) { host.fragments.any { it is AccountFragment && it.isResumed } })

        // signed out, the library has no user: the in-app fetched for the account goes
        host.fragments.filterIsInstance<AccountFragment>().first().requireView().findViewById<View>(R.id.logout)!!.performClick()
        assertTrue("the in-app dropped", runUntil(20_000) { "favourites-1" !in stored })
    }

    @Test
    fun signedOutNothingIsFetchedThenSignedInTheNextOpenFetches() {
        val controller = launchMain()
        val activity = controller.get()
        assertTrue("the instance registered", runUntil(90_000) { settings.getString("notify_instance_secret", null) != null })
        // the fetch that waited for the registration would follow at once
        runUntil(5_000) { false }
        assertEquals(emptyList<String>(), fetches)

        // signed in from the first launch's login dialog: the instance registers again, its secret left out
        val nav = navHost(activity).navController
        awaitMain("the login dialog") { nav.currentDestination?.id == R.id.login }
        (navHost(activity).childFragmentManager.fragments.filterIsInstance<LoginDialog>().single() as DialogFragment)
            .requireDialog().findViewById<View>(R.id.mail_login)!!.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val page = Robolectric.buildActivity(AuthActivity::class.java, request.intent).create().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertTrue("the second registration", runUntil(20_000) { StubServer.start().log.count { it.startsWith("PUT /api/instance/") } >= 2 })

        // the viewer leaves the app (the library's session ends 10 s after) and comes back
        controller.pause().stop()
        val back = SystemClock.uptimeMillis() + 15_000
        runUntil(20_000) { SystemClock.uptimeMillis() > back }
        controller.start().resume()
        assertTrue("the in-app fetched", runUntil(30_000) { "favourites-1" in stored })
        assertEquals(1, fetches.size)
    }
}
