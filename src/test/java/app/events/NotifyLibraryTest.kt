package app.events

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import ru.pelraro.channel.testing.freshNotifyLibrary
import ru.pelraro.notify.core.api.BackgroundAwakeMode
import ru.pelraro.notify.core.api.NetworkSyncMode
import ru.pelraro.notify.core.utils.AlarmReceiver
import ru.pelraro.notify.core.utils.components.BusMessageType
import stubs.server.NotifyApi
import stubs.server.StubServer
import java.time.Duration

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotifyLibraryTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Waits until the condition holds. Handler delays run on Robolectric's clock, which moves by
     * stepMs each 10 ms; session lengths and the first-registration throttle are measured with
     * System.nanoTime, which is real time.
     */
    private fun await(what: String, stepMs: Long = 200, maxRealSeconds: Int = 60, condition: () -> Boolean) {
        val end = System.nanoTime() + maxRealSeconds * 1_000_000_000L
        while (!condition() && System.nanoTime() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    /** Rows of the event store: (category, session id, sum). */
    private fun storedEvents(): List<Triple<String, String?, Long?>> {
        val file = context.getDatabasePath("collected_events.db")
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val made = db.rawQuery("SELECT 1 FROM sqlite_master WHERE name = 'temp_events'", null).use { it.moveToFirst() }
            if (!made) return emptyList()
            db.rawQuery("SELECT category, id_prefix, sum FROM temp_events", null).use { c ->
                val rows = mutableListOf<Triple<String, String?, Long?>>()
                while (c.moveToNext()) rows += Triple(c.getString(0), c.getString(1), if (c.isNull(2)) null else c.getLong(2))
                return rows
            }
        }
    }

    /** Categories of the permanent table, which keeps the uploaded events. */
    private fun permanentEvents(): List<String> =
        SQLiteDatabase.openDatabase(context.getDatabasePath("collected_events.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT category FROM perm_events", null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        }

    /** The server runs in this test's sandbox; a later test in another one binds the same port. */
    @After
    fun stop() {
        StubServer.stop()
        freshNotifyLibrary()
    }

    @Test
    fun configureRegistersTheInstanceUploadsEventsAndTracksSessions() {
        val server = StubServer.start().api<NotifyApi>()

        // as NotificationManager.configure() calls it
        NotificationFactory.setNetworkSyncMode(NetworkSyncMode.DEFAULT)
        NotificationFactory.setBackgroundAwakeMode(BackgroundAwakeMode.DEFAULT)
        NotificationFactory.initialize(context)
        val analytics = NotificationFactory.getAnalytics(context)
        val instanceId = analytics.instanceId
        NotificationFactory.sync(context)

        // an analytics event goes into SQLite, is uploaded at the first report, then removed
        analytics.logEvent("K".repeat(101))
        analytics.setUserProperty("VideoTitle", "t".repeat(201))
        analytics.setUserProperty("VideoQuality", "720p")
        analytics.logEvent("VideoStarted")
        // one kept to file as well (toFile)
        (analytics as NotificationApiImpl).logEventWithParams("Saved", Bundle().apply { putString("_on", "file") }, true)
        await("the event in SQLite") { storedEvents().any { it.first == "VideoStarted" } }
        // keys over 100 characters and values over 200 are dropped
        assertEquals(listOf("VideoQuality", "VideoStarted"),
            storedEvents().map { it.first }.filter { it.startsWith("Video") || it.startsWith("K") }.sorted())
        await("the events upload") { server.events[instanceId].orEmpty().any { it.get("name").asString == "VideoStarted" } }
        await("the uploaded event removed") { storedEvents().none { it.first == "VideoStarted" } }
        // the one kept to file goes into the permanent table as it leaves (notify_save_events is on)
        await("the uploaded event kept") { "Saved_on" in permanentEvents() }

        // an activity start opens a foreground session
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        await("the AppOpen event") { storedEvents().any { it.first == "AppOpen" } }
        val session = storedEvents().first { it.first == "AppOpen" }.second
        assertNotNull(session)

        // the periodic settings alarm registers the instance (the first time no sooner than 30 s
        // after start) and applies the config it returns
        AlarmReceiver().onReceive(context, Intent(BusMessageType.NOTIFY_API_SETTINGS_PERIODIC_UPDATE.name))
        await("the instance registration", stepMs = 10) { server.instances.containsKey(instanceId) }
        assertEquals("placeholder-application-id", server.instances.getValue(instanceId).get("application_id").asString)
        val settings = context.getSharedPreferences("NOTIFY_SETTINGS", Context.MODE_PRIVATE)
        await("the config applied") { settings.getString("notify_use_inapp", null) == "1" }
        assertEquals("86400000", settings.getString("notify_settings_timeout", null))

        // 10 s after the activity stops, the foreground session ends and its length is recorded
        activity.pause().stop()
        await("the foreground session time") { storedEvents().any { it.first == "ForegroundTimePerSession" } }
        val foreground = storedEvents().first { it.first == "ForegroundTimePerSession" }
        assertEquals(session, foreground.second)
        assertTrue("session lasted ${foreground.third} ms", foreground.third!! >= 10_000)
    }
}
