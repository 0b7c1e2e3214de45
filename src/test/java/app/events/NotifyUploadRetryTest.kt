/*
 * Checks that an event logged while the stub server is down stays in the SQLite event store and is
 * saved as a pending request in preferences. It then checks that the event reaches the server and
 * leaves the store once the library starts again with the server up. Each start builds the
 * library's component graph directly, and await moves Robolectric's clock and main looper while
 * polling in real time.
 */
package app.events

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import ru.pelraro.notify.core.api.DaggerCoreComponent
import ru.pelraro.notify.core.api.InternalFactory
import stubs.server.NotifyApi
import stubs.server.StubServer
import java.time.Duration

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotifyUploadRetryTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000L
        while (!condition() && System.nanoTime() < end) {
            // Each pass moves Robolectric's clock by 200 ms, runs the main-looper tasks now due,
            // then sleeps 10 ms of real time so background threads can act; the 30 s deadline is
            // measured in real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    private fun storedCategories(): List<String> {
        val file = context.getDatabasePath("collected_events.db")
        // No database file yet, or no temp_events table yet, counts as an empty store instead of a
        // failed query.
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            val made = db.rawQuery("SELECT 1 FROM sqlite_master WHERE name = 'temp_events'", null).use { it.moveToFirst() }
            if (!made) return emptyList()
            db.rawQuery("SELECT category FROM temp_events", null).use { c ->
                val rows = mutableListOf<String>()
                while (c.moveToNext()) rows += c.getString(0)
                return rows
            }
        }
    }

    /** The library's graph as NotificationFactory builds it, on its own, for one start of the app. */
    private fun start(): AnalyticsApi {
        val module = InternalFactory()
        module.setContext(context)
        return NotifyComponent(module, DaggerCoreComponent.builder().setModule(module).build(), 0.toByte()).api
    }

    /** The server runs in this test's sandbox; a later test in another one binds the same port. */
    @After
    fun stop() = StubServer.stop()

    @Test
    fun anUploadWithoutTheServerKeepsTheEventsAndSendsThemOnTheNextStart() {
        // The server is stopped first so the first start's upload has nothing to reach.
        StubServer.stop()
        val analytics = start()
        analytics.logEvent("VideoStarted")
        await("the event in SQLite") { "VideoStarted" in storedCategories() }
        val settings = context.getSharedPreferences("NOTIFY_SETTINGS", android.content.Context.MODE_PRIVATE)
        await("the failed upload kept for later") { settings.getString("core_pending_requests", null) != null }
        assertTrue("VideoStarted" in storedCategories())

        val server = StubServer.start().api<NotifyApi>()
        start()
        // The instanceId from the first start is looked up here, so the test expects both starts
        // to share it.
        await("the kept upload sent") { server.events[analytics.instanceId].orEmpty().any { it.get("name").asString == "VideoStarted" } }
        await("the uploaded event removed") { "VideoStarted" !in storedCategories() }
    }
}
