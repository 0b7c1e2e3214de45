/*
 * Tests the Omicron remote-config client against the stub server's OmicronApi: a fetch at init,
 * caching with a one-day TTL and ETag revalidation, and retrieval being skipped while offline. Two
 * of the tests build the logic by hand through LogicFactory with their own storage, timetable and
 * executors, so that the clock and the cache are under the test's control. The stub's requests
 * list records each request as an ETag-to-status pair. Counts taken before acting keep the
 * assertions independent of any earlier requests.
 */
package ru.pelraro.omicron

import android.net.ConnectivityManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.omicron.executor.DefaultExecutorProvider
import ru.pelraro.omicron.interceptor.NetworkReceiver
import ru.pelraro.omicron.retriever.OkHttpSource
import ru.pelraro.omicron.retriever.ResponseParser
import ru.pelraro.omicron.retriever.RetrievalClient
import ru.pelraro.omicron.storage.SerializationDataStorage
import ru.pelraro.omicron.timetable.TimetableStore
import stubs.server.OmicronApi
import stubs.server.StubServer
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OmicronTest {

    /**
     * The stub server starts when the test instance is made and stops after each test.
     */
    private val api = StubServer.start().api<OmicronApi>()
    private val app = RuntimeEnvironment.getApplication()
    private val url = app.getString(R.string.omicron_url)

    private fun config() = OmicronConfig.OmicronConfigBuilder().setAppId("test-app")
        .setEnvironment(Environment.RELEASE).setUrl(url).build()

    /**
     * Polls in real time without running the main looper, because fetches complete on the client's
     * own executors.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun initFetchesConfigAndGetIntReadsIt() {
        // The fetch completes asynchronously, so the value is polled; the default of -1 stands for
        // "not loaded yet".
        Omicron.getInstance().init(app, config())
        await("reload_after_min from the stub") { Omicron.getInstance().getInt("reload_after_min", -1) == 20 }
    }

    /** Each launch builds the logic as Omicron.initWithClient does, over the same cache and timetable. */
    @Test
    fun laterFetchWaitsForTtlThenSendsEtagAndKeepsCacheOn304() {
        // The timetable's clock lambda captures this var, so moving it forward later makes the
        // recorded fetch time look older without any waiting.
        var now = Date()
        val storage = SerializationDataStorage(File(app.filesDir, "omicron-test"))
        val timetable = TimetableStore(app.getSharedPreferences("omicron-test", 0)) { now }
        val retriever = RetrievalClient(OkHttpSource(null, false), ResponseParser(), object : NoOpListener() {})
        val executors = DefaultExecutorProvider()
        // Each call builds fresh logic over the shared storage, retriever, timetable and
        // executors, as a restart of the app would.
        fun launch() = LogicFactory(storage, retriever, timetable, executors).createLogic(config()).apply { start() }
        val id = DataId(url, "test-app")
        val before = api.requests.size

        val first = launch()
        // Waits for the timetable entry as well as the data; otherwise the second launch could
        // find the entry expired and fetch again.
        await("the first fetch") { first.data.getInt("reload_after_min", -1) == 20 && !timetable.isExpired(id, 1, TimeUnit.HOURS) }
        val etag = first.data.etag!!

        // within the TTL (1 day): cached data at once, and no request
        assertEquals(20, launch().data.getInt("reload_after_min", -1))
        executors.executor.submit {}.get(10, TimeUnit.SECONDS) // its background check has run
        // Exactly one request since the snapshot: the second launch, still within the TTL, sent
        // none.
        assertEquals(before + 1, api.requests.size)

        // Moving the clock to one day and one minute after the fetch takes it past the one-day
        // TTL, so the third launch revalidates.
        now = Date(now.time + TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(1))
        val third = launch()
        assertEquals(20, third.data.getInt("reload_after_min", -1))
        await("the conditional request") { api.requests.size == before + 2 }
        // The first request went without an ETag and got 200; the conditional request carried the
        // stored ETag and got 304.
        assertEquals(listOf(null to 200, etag to 304), api.requests.subList(before, before + 2))
        // On a 304 the cached value stays in place and the stored ETag is unchanged.
        assertEquals(20, third.data.getInt("reload_after_min", -1))
        assertEquals(etag, storage.load(id)!!.etag)
    }

    @Test
    fun offlineRetrievalIsSkippedAndReported() {
        // A null active network makes the device look offline to NetworkReceiver.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val errors = mutableListOf<Throwable>()
        val listener = object : NoOpListener() { override fun onError(cause: Throwable) { errors += cause } }
        val config = OmicronConfig.OmicronConfigBuilder().setAppId("test-app").setEnvironment(Environment.RELEASE)
            .setUrl(url).setListener(listener).build()
        // An interceptor on the config checks connectivity before retrieval and reports through
        // the listener.
        config.interceptors.add(NetworkReceiver(app, listener))
        val executors = DefaultExecutorProvider()
        val before = api.requests.size

        val logic = LogicFactory(SerializationDataStorage(File(app.filesDir, "omicron-offline")),
            RetrievalClient(OkHttpSource(null, false), ResponseParser(), listener),
            TimetableStore(app.getSharedPreferences("omicron-offline", 0)) { Date() }, executors)
            .createLogic(config).apply { start() }
        // Waits for start's background work to finish before asserting.
        executors.executor.submit {}.get(10, TimeUnit.SECONDS)

        // No request reaches the stub, exactly one error is reported, and the data stays empty, so
        // the -1 default comes back.
        assertEquals(before, api.requests.size)
        assertEquals(1, errors.size)
        assertEquals(-1, logic.data.getInt("reload_after_min", -1))
    }
}
