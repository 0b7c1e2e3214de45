/*
 * Tests VideoAdvertiseHandler with the MyTarget provider against the stub server. A video fetched
 * through the channel API gets its ads loaded, then a pre-roll and a mid-roll are played by
 * advancing the main looper's clock. A listener added in setUp collects every progress update,
 * null ones included, and every completion reason, and the tests check these.
 */
package ru.pelraro.channel.businesslayer

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.advertise.AdCompleteReasons
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.features.advertise.mytarget.MyTargetAdProvider
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.createChannelApi
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source
import ru.pelraro.channel.objects.video.PlaylistItem
import stubs.server.StubServer
import java.time.Duration

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdvertiseTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var clientContext: ClientContext
    private lateinit var handler: VideoAdvertiseHandler
    private val progress = mutableListOf<AdControlInfo?>()
    private val completed = mutableListOf<AdCompleteReasons>()

    @Before
    fun setUp() {
        StubServer.start()
        RemoteLogHolder.getLoggerInstance(app)
        // Acquiring a client makes Robolectric create the XRay content provider, which Android
        // would make at process start; the client is closed at once.
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        val preferences = createPreferences(app, "CONTEXT")
        val source = Source("production", app.getString(R.string.channel_host),
            AuthInfo("client", "redirect", "url", "scope", "basic", "ok", "key", 1))
        clientContext = createClientContext(app, preferences, StoredProfileProvider(preferences), source, false)
        handler = VideoAdvertiseHandler(app, MyTargetAdProvider(app, clientContext))
        handler.addListener(object : VideoAdvertiseHandler.HandlerListener {
            override fun onAdProgress(advertise: Advertisement, info: AdControlInfo?) { progress += info }
            override fun onAdComplete(advertise: Advertisement, reason: AdCompleteReasons, message: String?) { completed += reason }
        })
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * Fetches the video with this id through a channel API built on the same client context, and
     * takes the first item of the response body.
     */
    private fun video(id: Long): PlaylistItem =
        createChannelApi(createGson(), createOkHttpBuilder(), clientContext, "channel/0.26.00")
            .videoList("$id").execute().body()!!.getBody()!!.first()

    /**
     * Adds a second listener that sets ready on onAdLoaded, then idles the main looper in 20 ms
     * steps until that happens or 5 s of real time pass; that listener stays registered
     * afterwards.
     */
    private fun loaded(item: PlaylistItem) {
        var ready = false
        handler.addListener(object : VideoAdvertiseHandler.HandlerListener {
            override fun onAdLoaded(advertise: Advertisement) { ready = true }
            override fun onAdComplete(advertise: Advertisement, reason: AdCompleteReasons, message: String?) {}
        })
        handler.loadAdvertise(item)
        val deadline = System.currentTimeMillis() + 5000
        while (!ready && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertTrue("ad loaded", ready)
    }

    /**
     * Moves the looper clock by ms and runs the tasks due in that span, standing in for playback
     * time.
     */
    private fun play(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun preRollCountsDownAndSkipEndsIt() {
        loaded(video(101))
        assertTrue(handler.playPreRoll())
        assertEquals(AdStates.PREROLL, handler.state())
        play(1000)
        // the pre-roll's banner: 5 s, skippable after 2 s, with a caption
        val first = progress.last()!!
        // After 1000 ms of a 5 s banner, 5 - 1 = 4 s are left.
        assertEquals(4f, first.timeLeft, 0.01f)
        assertEquals(5f, first.duration, 0.01f)
        assertEquals("Перейти", first.ctaText)
        assertFalse(first.canSkip)
        // At 1 s, before the 2 s skip point, skipping does nothing and the pre-roll goes on.
        handler.skipAd()
        assertEquals(AdStates.PREROLL, handler.state())
        // 1000 + 1200 = 2200 ms played, which passes the 2 s point.
        play(1200)
        assertTrue(progress.last()!!.canSkip)
        handler.skipAd()
        assertEquals(AdStates.NONE, handler.state())
        assertEquals(listOf(AdCompleteReasons.NORMAL), completed)
        // The last progress update is null once the ad ends.
        assertEquals(null, progress.last())
        // each break plays once for an ad
        assertFalse(handler.playPreRoll())
    }

    @Test
    fun midrollStartsAtTheFirstFramePastItsPoint() {
        loaded(video(101))
        // 50 % of 3120 s: 1560 s
        assertEquals(1_560_000L, handler.nextMidpoint)
        // 1 559 960 ms is 40 ms short of the 1 560 000 ms point; 1 560 033 is past it, so that
        // frame starts the mid-roll and nextMidpoint becomes -1.
        assertFalse(handler.onPlaybackPosition(1_559_960))
        assertTrue(handler.onPlaybackPosition(1_560_033))
        assertEquals(-1L, handler.nextMidpoint)
        assertEquals(AdStates.MIDROLL, handler.state())
        // two banners of 3 s and 4 s, then the content goes on
        play(7400)
        assertEquals(AdStates.NONE, handler.state())
        assertEquals(listOf(AdCompleteReasons.NORMAL), completed)
    }
}
