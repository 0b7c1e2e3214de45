/*
 * Tests playback that continues outside the home screen. Each test launches home through
 * launchHome and then drives what the system would normally drive. That means starting
 * BackgroundPlayService from the intent home left behind, calling the media session's callback
 * directly, and browsing the service as a media browser client. It also covers leaving the
 * activity to enter picture-in-picture and toggling the in-app mini player. PipParamsShadow is
 * installed through @Config so the PiP actions the activity hands over can be read back.
 * MediaManager is looked up from Koin on each access, and stopMain cleans up after each test.
 */
package ru.pelraro.channel.presentationlayer.services

import android.app.Activity
import android.app.Notification
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import androidx.media.BrowseResult
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.mediasession.MediaSessionManager
import ru.pelraro.channel.businesslayer.player.PipState
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.presentationlayer.fragments.AccountFragment
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.navHost
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.stopMain

/**
 * The system's part in entering picture-in-picture: Robolectric's activity keeps no parameters;
 * this one keeps them, as the system's PiP window would show their actions.
 */
@Implements(Activity::class)
class PipParamsShadow : ShadowActivity() {
    /**
     * The parameters from the last call, or null until the activity asks to enter PiP.
     */
    var params: PictureInPictureParams? = null

    @Implementation(minSdk = 26)
    public override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
        // The parameters are recorded and then passed to Robolectric's own handling, so
        // isInPictureInPictureMode still reports true afterwards.
        this.params = params
        return super.enterPictureInPictureMode(params)
    }
}

/**
 * From the start, playing on home (a later launch, signed in): background play under its
 * notification, the media session, Android Auto, system picture-in-picture and the in-app mini
 * player.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PipParamsShadow::class])
class BackgroundPlayTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access looks MediaManager up in the Koin context of the current launch.
     */
    private val manager get() = KoinContextHandler.get().get<MediaManager>()

    @After
    fun stop() = stopMain()

    /**
     * The media session's callback, as the system hands it a controller's command: Robolectric's
     * framework session has no system server to carry commands from a controller.
     */
    private fun session(): MediaSessionCompat.Callback {
        // Called first so the manager has its session before MediaSessionManager's private field
        // is read.
        manager.getMediaSession()
        val sessions = KoinContextHandler.get().get<MediaSessionManager>()
        // Private fields are read by reflection: MediaSessionManager's mediaSession, then
        // MediaSessionCompat's mImpl. Renaming either field breaks this helper with
        // NoSuchFieldException.
        val session = MediaSessionManager::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(sessions)
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        // The implementation interface is nested, hence the $ in its binary name. Its getCallback
        // returns the callback the app registered on the session.
        return Class.forName("android.support.v4.media.session.MediaSessionCompat\$MediaSessionImpl").getMethod("getCallback")
            .apply { isAccessible = true }.invoke(impl) as MediaSessionCompat.Callback
    }

    @Test
    fun inTheBackgroundPlayGoesOnUnderTheNotificationNamingTheItem() {
        val controller = launchHome()
        // the sound on, and the device's volume up
        manager.soundStateHandler.unmute()
        // Music stream volume 7 with flags 0; under Android's AudioManager, flags 0 shows no
        // volume UI.
        app.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)

        // Pausing and then stopping the activity sends the app to the background. The intent is
        // read from the shadow's record of started services, because Robolectric only records it.
        controller.pause().stop()
        val intent = shadowOf(app).nextStartedService
        assertEquals("ru.pelraro.channel.BACKGROUND_PLAY", intent.action)
        // The service is built from that recorded intent, and onStartCommand runs with flags 0 and
        // start id 1.
        val service = Robolectric.buildService(BackgroundPlayService::class.java, intent).create().startCommand(0, 1).get()
        // The foreground notification may be posted later, so the test polls for it.
        assertTrue(runUntil { shadowOf(service).lastForegroundNotification != null })
        val notification = shadowOf(service).lastForegroundNotification
        // The notification title must equal the current playlist item's cached title.
        assertEquals(manager.playlist.getCurrentItem()!!.getCachedTitle(), notification.extras.getString(Notification.EXTRA_TITLE))
        // The last action must be the cancel action.
        assertEquals(app.getString(R.string.app_background_cancel), notification.actions.last().title)
        val position = manager.player.player.currentPosition
        // The player must move a second past where it was once the notification is up, which shows
        // it keeps playing in the background.
        assertTrue("the position advances", runUntil { manager.player.player.currentPosition > position + 1000 })
    }

    @Test
    fun theMediaSessionsSkipMovesToTheNextItem() {
        launchHome()
        // The item after the current one must exist; !! fails if home's playlist ends at the
        // current item.
        val second = manager.playlist.getItemAt(manager.playlist.getCurrentIndex() + 1)!!
        session().onSkipToNext()
        assertTrue(runUntil { manager.playlist.getCurrentItem() == second })
    }

    @Test
    fun androidAutoBrowsesTheFourPlaylistsAndPlaysEachFromItsId() {
        launchHome()
        val service = Robolectric.buildService(BackgroundPlayService::class.java,
            Intent("android.media.browse.MediaBrowserService").setPackage(app.packageName)).create().get()
        // onGetRoot must accept this caller package and flags 0. The rootId it returns is browsed
        // next.
        val root = service.onGetRoot("com.google.android.projection.gearhead", 0, null)!!.rootId
        val result = BrowseResult()
        // items is read right after this returns, so the test expects the children to be delivered
        // before onLoadChildren returns.
        service.onLoadChildren(root, result)
        val items = result.items!!
        // The four mediaIds must come back in exactly this order.
        assertEquals(listOf("54", "55", "51", "36"), items.map { it.mediaId })
        assertTrue(items.all { it.isPlayable && !it.description.title.isNullOrEmpty() })

        // music, news, show and trailers: each plays its first video
        for ((item, first) in items.zip(listOf(301L, 311L, 321L, 105L))) {
            session().onPlayFromMediaId(item.mediaId, null)
            // The mediaId serves as the assertion message, naming the item that failed. Each item
            // gets up to 20 seconds.
            assertTrue(item.mediaId, runUntil(20_000) { manager.playlist.getCurrentItem()?.contentId == first })
        }
    }

    @Test
    fun leavingTheAppEntersPipWithFourActionsAndItsPauseActionPauses() {
        val controller = launchHome()
        val activity = controller.get()
        // userLeaving runs the activity's user-leave hint, which is where entering PiP is expected
        // to happen.
        controller.userLeaving()
        assertTrue(activity.isInPictureInPictureMode)
        @Suppress("UNCHECKED_CAST")
        val actions = PictureInPictureParams::class.java.getMethod("getActions")
            .invoke(Shadow.extract<PipParamsShadow>(activity).params) as List<RemoteAction>
        // The titles are compared as strings and in order, so a reordered action fails too.
        assertEquals(listOf(R.string.pip_action_prev, R.string.pip_action_play, R.string.pip_action_pause, R.string.pip_action_next)
            .map { app.getString(it) }, actions.map { it.title.toString() })
        // the system tells the activity, and pauses it under the PiP window
        activity.onPictureInPictureModeChanged(true, Configuration(activity.resources.configuration))
        controller.pause()
        // ACTIVE is checked only after the activity has been told it is in PiP and has been paused
        // beneath the window.
        assertTrue(manager.pipState.matches(PipState.ACTIVE))

        // Sends the pause action's PendingIntent as the system PiP window would. The player must
        // then reach PAUSE.
        actions.first { it.title == app.getString(R.string.pip_action_pause) }.actionIntent.send()
        assertTrue(runUntil { manager.player.isState(PlayerStates.PAUSE) })
    }

    @Test
    fun theAccountsPipSwitchDecidesWhetherLeavingEntersPip() {
        val controller = launchHome()
        val activity = controller.get()
        activity.navigateTo(R.id.account)
        awaitMain("the account screen") { navHost(activity).childFragmentManager.fragments.any { it is AccountFragment && it.isResumed } }
        val switch = activity.findViewById<SwitchMaterial>(R.id.picture_in_picture_switch)!!
        // The switch starts checked. The first click turns PiP off while playback is still
        // running, so leaving could otherwise enter PiP.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertTrue(manager.player.isPlaying)
        controller.userLeaving()
        assertFalse(activity.isInPictureInPictureMode)

        // A second click turns PiP back on, and leaving again must now enter it.
        switch.performClick()
        controller.userLeaving()
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun theMiniPlayerExpandsAndCollapses() {
        val activity = launchHome().get()
        activity.navigateTo(R.id.account)
        awaitMain("the account screen") { navHost(activity).childFragmentManager.fragments.any { it is AccountFragment && it.isResumed } }
        // The mini player is awaited on the account screen, since home has been left.
        val layout = activity.inAppPipLayout
        // The wait also needs expand to be enabled, because clicking a disabled button would do
        // nothing.
        awaitMain("the mini player") { layout.isShown && layout.pip.hasPlayer() && layout.expand.isEnabled }

        layout.expand.performClick()
        assertTrue(layout.isExpanded())
        // When expanded, collapse is visible and expand is gone. Collapsing reverses both.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(layout.collapse.visibility, layout.expand.visibility))
        layout.collapse.performClick()
        assertFalse(layout.isExpanded())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(layout.collapse.visibility, layout.expand.visibility))
    }
}
