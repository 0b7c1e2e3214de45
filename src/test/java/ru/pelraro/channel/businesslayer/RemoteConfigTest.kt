/*
 * Loads remote config from StubServer through FeatureManager and the Omicron client, then drives
 * IdleTimeoutManager with Robolectric's shadow clock. The aim is to show that the 20 minutes read
 * from config is the idle threshold. The server starts when the test instance is built, and
 * tearDown stops it and clears the Omicron singleton's internal state so the next test loads
 * config anew.
 */
package ru.pelraro.channel.businesslayer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.omicron.Omicron
import stubs.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RemoteConfigTest {
    /**
     * JUnit builds a new instance for each test method, so this starts the server once per test,
     * before the test body runs.
     */
    private val server = StubServer.start()
    // IdleTimeoutManager holds its listeners weakly: the test keeps this one.
    private var fired = 0
    private val listener = object : IdleTimeoutManager.IdleListener { override fun onIdle() { fired++ } }

    @After
    fun tearDown() {
        StubServer.stop()
        // the remote config client is a process-wide singleton
        Omicron::class.java.getDeclaredField("logic").apply { isAccessible = true }.set(Omicron.getInstance(), null)
    }

    /**
     * Polls every 50 ms until the condition holds, throwing AssertionError once the given number
     * of seconds has passed.
     */
    private fun await(seconds: Long, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    @Test
    fun remoteConfigSetsTheIdleTimeoutAndTheManagerFiresAfterIt() {
        val app = RuntimeEnvironment.getApplication()
        RemoteLogHolder.initialize(app)
        val features = FeatureManager(app)
        features.initialize()
        await(10, "the remote config") {
            // The -1 default means the key is not loaded yet; both the value 20 and
            // FeatureManager's READY state are needed before the timer test can start.
            Omicron.getInstance().getInt("reload_after_min", -1) == 20 && features.getInitState().isState(FeatureManager.InitState.READY)
        }

        val idle = IdleTimeoutManager()
        idle.addListener(listener)
        // Enabled while the app is in the background; back in front after the timeout it fires.
        idle.isEnabled = true
        // 19 minutes is one short of the configured 20, so turning the manager off after it fires
        // nothing; the 20-minute run below reaches the threshold and fires exactly once.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(19))
        idle.isEnabled = false
        assertEquals(0, fired)
        idle.isEnabled = true
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20))
        idle.isEnabled = false
        assertEquals(1, fired)
    }
}
