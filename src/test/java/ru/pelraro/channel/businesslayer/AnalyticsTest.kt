/*
 * Wires the channel app's analytics trackers into a TrackManager against the stub server, and
 * reads log output and the stub's records. The tests check that one tracked event reaches the SDK
 * trackers, the XRay collector and the collect API, and that the first-open event is sent once per
 * version and held back while a PIN value is stored. They also check that API calls are reported
 * to XRay and that TNS pixels fire only for the item that has a pixel set.
 */
package ru.pelraro.channel.businesslayer

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.managers.analytics.AmplitudeTracker
import ru.pelraro.channel.businesslayer.managers.analytics.AnalyticsTracker
import ru.pelraro.channel.businesslayer.managers.analytics.AppsFlyerTracker
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.businesslayer.managers.analytics.ChannelTracker
import ru.pelraro.channel.businesslayer.managers.analytics.FacebookAnalytics
import ru.pelraro.channel.businesslayer.managers.analytics.FirebaseAnalyticsTracker
import ru.pelraro.channel.businesslayer.managers.analytics.MyTrackerAnalytics
import ru.pelraro.channel.businesslayer.managers.analytics.TnsVideoAnalytics
import ru.pelraro.channel.businesslayer.managers.trackers.XRayTracker
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.createChannelApi
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source
import ru.pelraro.channel.objects.video.PlaylistItem
import stubs.server.ChannelApi
import stubs.server.StubServer
import stubs.server.TnsApi
import stubs.server.XRayCollector

// The trackers TrackerProvider lists, but MailTracker: it needs the notify library (app.events),
// which is not in the build yet, and TrackerProvider with it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsTest {
    /**
     * Starts when JUnit makes the test instance, which happens before setUp for each test;
     * tearDown stops it.
     */
    private val server = StubServer.start()
    private lateinit var app: android.app.Application
    private lateinit var clientContext: ClientContext
    private lateinit var api: IChannelApi

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        RemoteLogHolder.initialize(app)
        // Android creates the manifest's providers (XRay's and Facebook's) at process start;
        // Robolectric on first use.
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.FacebookInitProvider")!!.close()
        val preferences = createPreferences(app, "CONTEXT")
        val source = Source("production", app.getString(R.string.channel_host),
            AuthInfo("client", "redirect", "url", "scope", "basic", "ok", "key", 1))
        clientContext = createClientContext(app, preferences, StoredProfileProvider(preferences), source, false)
        api = createChannelApi(createGson(), createOkHttpBuilder(), clientContext, "channel/0.26.00")
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * Each call makes a new manager over the same preferences, so a second manager sees the first
     * open that an earlier one recorded.
     */
    private fun trackManager(): TrackManager {
        val trackers = listOf<AnalyticsTracker>(ChannelTracker(api), AmplitudeTracker(), FirebaseAnalyticsTracker(),
            MyTrackerAnalytics(), FacebookAnalytics(), AppsFlyerTracker(), TnsVideoAnalytics(), XRayTracker("0.26.00-beta", 26000))
        val provider = object : TrackManager.TrackerProvider2 { override fun trackers() = trackers }
        return TrackManager(app, clientContext, provider, ApplicationStateHandler(app), false)
    }

    /**
     * Polls every 50 ms of real time without moving Robolectric's clock or idling the looper, and
     * throws an AssertionError once the deadline passes.
     */
    private fun await(seconds: Long, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /**
     * Counts log lines under the tag whose message starts with the event name and a space, so
     * video_click does not also count video_click_x.
     */
    private fun logged(tag: String, event: String) = ShadowLog.getLogsForTag(tag).count { it.msg.startsWith("$event ") }

    private fun video(id: Long): PlaylistItem = api.videoList(id.toString()).execute().body()!!.getBody()!!.first()

    @Test
    fun oneCallReachesEveryTrackerAndTheCollectApi() {
        val manager = trackManager()
        val video = video(101)
        manager.tracker.track(Blocks.selection, video)
        // Queued while tracking is off: nothing reaches a tracker before start().
        Thread.sleep(300)
        assertEquals(0, logged("Amplitude", "video_click"))

        manager.start()
        await(5, "the SDK trackers") { logged("Amplitude", "video_click") == 1 && logged("FirebaseAnalytics", "video_click") == 1 }
        // The condition calls MyTracker.flush on each poll, then looks for video_click anywhere in
        // a MyTracker log line, not only at its start.
        await(5, "MyTracker") { com.my.tracker.MyTracker.flush(); ShadowLog.getLogsForTag("MyTracker").any { it.msg.contains("video_click") } }
        // XRayTracker opens the session when the trackers' context is ready.
        await(25, "the XRay session event") { server.api<XRayCollector>().events().any { it["event_name"].asString == "session" } }
        // ChannelTracker posts what it gathered on its 10 s beat.
        val collected = server.api<ChannelApi>().collected
        // collected is filled on the stub's threads, so each read locks on it.
        await(25, "the collect request") { synchronized(collected) { collected.any { it["type"].asString == "video_click" } } }
        val event = synchronized(collected) { collected.first { it["type"].asString == "video_click" } }
        // The posted event carries the video's id and the block it was tracked from.
        assertEquals(101L, event["data"].asJsonObject["video_id"].asLong)
        assertEquals("selection", event["data"].asJsonObject["block"].asString)
    }

    @Test
    fun openEventIsSentOncePerVersion() {
        trackManager().start()
        await(5, "the first open") { logged("Amplitude", "app_first_open") == 1 }
        // The next start of the same version sends nothing.
        val again = trackManager()
        again.start()
        again.tracker.trackLogout(false)
        // Waiting for logout_click first shows that the second manager has started and is logging,
        // so the count of 1 below is not read too early.
        await(5, "a later event") { logged("Amplitude", "logout_click") == 1 }
        assertEquals(1, logged("Amplitude", "app_first_open"))
    }

    @Test
    fun openEventIsNotSentWhileAPinIsSetButThePinSaltAloneDoesNotCount() {
        val pins = app.getSharedPreferences("PincodeProvider", Context.MODE_PRIVATE)
        pins.edit().putString("key", "salt").commit()
        trackManager().start()
        await(5, "the first open") { logged("Amplitude", "app_first_open") == 1 }

        // Clearing the APPLICATION preferences drops the first-open record, so only the stored
        // pincode.value can hold the second first open back.
        app.getSharedPreferences("APPLICATION", Context.MODE_PRIVATE).edit().clear().commit()
        pins.edit().putString("pincode.value", "hash").commit()
        val withPin = trackManager()
        withPin.start()
        withPin.tracker.trackLogout(false)
        await(5, "a later event") { logged("Amplitude", "logout_click") == 1 }
        assertEquals(1, logged("Amplitude", "app_first_open"))
    }

    @Test
    fun apiCallThroughTheAppClientIsReportedByApiStatusTracker() {
        // No TrackManager is made here; the request event follows a call through the API client
        // built in setUp.
        api.channels(10, 0, null).execute()
        await(25, "the request event") {
            // Only a request event whose payload has done counts.
            server.api<XRayCollector>().events().any { it["event_name"].asString == "request" && it["payload"].asJsonObject.has("done") }
        }
    }

    @Test
    fun tnsPixelIsRequestedForTrackedItemsOnly() {
        val manager = trackManager()
        manager.start()
        val other = video(102)
        // Pixel 76 is set on item 101 only.
        val tracked = video(101).apply { content.pixel = 76 }
        manager.tracker.onVideoProgress(other, 0)
        manager.tracker.onVideoProgress(tracked, 0)
        manager.tracker.onVideoProgress(tracked, 85)
        val hits = server.api<TnsApi>().hits
        // The tracked item's two calls must give exactly one load, one start and one complete hit;
        // an extra hit from the untracked item would break these counts.
        await(10, "the pixels") { listOf("load", "start", "complete").all { hits[it]?.get() == 1 } }
        // No other kind of hit was requested either.
        assertEquals(setOf("load", "start", "complete"), hits.keys)
    }
}
