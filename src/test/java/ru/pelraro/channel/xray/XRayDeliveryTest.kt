/*
 * Checks that XRay events and crash reports reach the stub collector, including after the
 * collector has refused them. The tests run under a plain Application, so the app's own start does
 * not run. Before each test the XRay content provider is acquired so that it gets created, and its
 * initializer configures XRayCore. The collector's unavailable flag switches refusal on and off,
 * and its refused count and batches list show what arrived.
 */
package ru.pelraro.channel.xray

import org.acra.ReportField
import org.acra.config.CoreConfigurationBuilder
import org.acra.data.CrashReportData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.pelraro.channel.xray.datalayer.acra.XRayAcraSenderFactory
import stubs.server.StubServer
import stubs.server.XRayCollector

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class XRayDeliveryTest {

    /**
     * The stub server starts as each test instance is made and stops after each test.
     */
    private val collector = StubServer.start().api<XRayCollector>()

    @After
    fun stop() = StubServer.stop()

    /** Android creates the manifest's providers at process start; Robolectric does so on first use. */
    @Before
    fun startProviders() {
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
    }

    /**
     * Polls in real time without running the main looper, so the condition has to become true
     * through work on other threads.
     */
    private fun await(seconds: Long, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** The manifest's XRayInitializer configured XRayCore; a batch the collector refuses goes out again. */
    @Test
    fun eventReachesCollectorAfterRefusedBatch() {
        // The refused count is snapshotted before sending. Once the count grows past it, the
        // collector is let through again, and the event then arriving shows that the refused batch
        // was kept and sent again.
        collector.unavailable = true
        val refused = collector.refused
        XRayCore.newEvent("test_event").addFlag("probe")
            .addLogParams("smotri_android", XRayCore.getGlobalParams()).send()
        // a timer already running from earlier calls sends on its own 10 s beat
        await(15, "the refused batch") { collector.refused > refused }
        collector.unavailable = false

        // the timer's next run, 10 s on, sends the restored batch
        await(15, "the event at the collector") { collector.events().any { it["event_name"].asString == "test_event" } }
        // Finds the batch that carries the event and checks its project. The probe flag arrives as
        // payload value 1, and the rlog holds the log name, with the global params serialised into
        // its message, including the production environment.
        val batch = collector.batches.first { b -> b["events"].asJsonArray.any { it.asJsonObject["event_name"].asString == "test_event" } }
        assertEquals("channel_android", batch["project"].asString)
        val event = batch["events"].asJsonArray.first { it.asJsonObject["event_name"].asString == "test_event" }.asJsonObject
        assertEquals(1, event["payload"].asJsonObject["probe"].asInt)
        assertEquals("smotri_android", event["rlog"].asJsonObject["name"].asString)
        assertTrue(event["rlog"].asJsonObject["message"].asString.contains("\"app_environment\":\"production\""))
    }

    @Test
    fun crashReportIsDeliveredAsEventAndKeptWhileCollectorIsDown() {
        val app = RuntimeEnvironment.getApplication()
        // The sender is built directly, so delivery is tested without going through ACRA's crash
        // path.
        val sender = XRayAcraSenderFactory().create(app, CoreConfigurationBuilder(app).build())
        val report = CrashReportData().apply { put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: test") }

        // The first send happens while the collector refuses and the second once it accepts.
        // Exactly one new batch with two crash events shows that the refused report was kept and
        // went out together with the new one.
        collector.unavailable = true
        sender.send(app, report)
        collector.unavailable = false
        val accepted = collector.batches.size
        sender.send(app, report)

        assertEquals(accepted + 1, collector.batches.size)
        val events = collector.batches.last()["events"].asJsonArray.map { it.asJsonObject }
        assertEquals(2, events.size)
        assertTrue(events.all { it["event_name"].asString == "crash" })
    }
}
