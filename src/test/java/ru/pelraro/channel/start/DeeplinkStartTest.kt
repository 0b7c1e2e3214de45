/*
 * Starts MainActivity on a closed app from VIEW links and follows navigation until the linked
 * content is current. open signs in a returning viewer and registers host decoders before each
 * launch. The tests then wait for a destination and poll the playlist or the nav controller with
 * long timeouts. stopMain cleans up after each test.
 */
package ru.pelraro.channel.start

import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.fragments.SerialVideoFragment
import ru.pelraro.channel.testing.HostDecoders
import ru.pelraro.channel.testing.awaitDestination
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.navHost
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.screenshot
import ru.pelraro.channel.testing.signInReturningViewer
import ru.pelraro.channel.testing.stopMain

/** Links that open a closed app: VIEW intents as Android delivers them, through the splash. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeeplinkStartTest {

    @After
    fun stop() = stopMain()

    /**
     * A getter, so MediaManager comes from the Koin context of the current launch.
     */
    private val manager get() = KoinContextHandler.get().get<MediaManager>()

    private fun open(link: String): MainActivity {
        // Both preparation calls come before launchMain builds the activity.
        HostDecoders.register()
        signInReturningViewer()
        return launchMain(Uri.parse(link)).get()
    }

    private fun awaitCurrent(id: Long) {
        // The failure message names the item actually current, or null if there is none.
        if (!runUntil(30_000) { manager.playlist.getCurrentItem()?.contentId == id })
            throw AssertionError("video $id current: ${manager.playlist.getCurrentItem()?.contentId}")
    }

    @Test
    fun aWebLinkOnTheShareHostPlaysItsVideoOnHome() {
        // launchMain resolves the activity from the manifest's filters
        val activity = open("https://video-portal.example/watch/105?viewMode=app")
        awaitDestination(activity, R.id.home)
        // Both are required: the linked id 105 is current and the player is in PLAY.
        if (!runUntil(30_000) { manager.playlist.getCurrentItem()?.contentId == 105L && manager.player.isState(PlayerStates.PLAY) })
            throw AssertionError("105 playing: ${manager.playlist.getCurrentItem()?.contentId}")
        // Checked again after playback starts, so playing the linked video must not have navigated
        // away from home.
        assertEquals(R.id.home, navHost(activity).navController.currentDestination?.id)
        // The screen is saved under the name deeplink-watch.
        screenshot(activity.window.decorView, "deeplink-watch")
    }

    @Test
    fun aWatchLinkWithASeriesOpensTheSerialOnItsEpisode() {
        val activity = open("channel://screen/watch/202?seriesId=900")
        awaitDestination(activity, R.id.serial)
        awaitCurrent(202)
        // Exactly one SerialVideoFragment must be present, so the series was not opened twice.
        assertEquals(1, navHost(activity).childFragmentManager.fragments.count { it is SerialVideoFragment })
    }

    @Test
    fun aChannelLinkWithoutAnIdEndsOnHome() {
        val activity = open("channel://screen/channel")
        awaitDestination(activity, R.id.channel)
        // the channel screen leaves after a second, back to home
        if (!runUntil(20_000) { navHost(activity).navController.currentDestination?.id == R.id.home })
            throw AssertionError("home: ${navHost(activity).navController.currentDestination}")
        // A condition that never holds, used as a two-second pause, so that a later navigation
        // away from home would fail the next assertion.
        runUntil(2_000) { false }
        assertEquals(R.id.home, navHost(activity).navController.currentDestination?.id)
    }
}
