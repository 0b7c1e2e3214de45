package ru.pelraro.channel.testing

import android.content.Context
import org.acra.builder.LastActivityManager
import org.acra.builder.ReportBuilder
import org.acra.config.CoreConfiguration
import org.acra.config.ReportingAdministrator
import org.acra.data.CrashReportData
import org.koin.core.context.KoinContextHandler

/**
 * ACRA's say on a crash in the test JVM, where the Application initialises ACRA in every test and
 * ACRA's end of the process ends the JVM. The app's managers start work that outlives the test
 * that started it, as a real process end would not let it. The next app's start waits until that
 * work has ended; when it fails while no app runs (the stopped test's Koin stopped, the next one's
 * not yet started), it belongs to no live app, and ACRA neither reports it nor finishes an activity
 * or ends the process for it. A running app's crashes go as before. Registered in
 * META-INF/services/org.acra.config.ReportingAdministrator.
 */
class StoppedAppCrashes : ReportingAdministrator {

    /** Decided once per report, on the crashing thread, so that a start in between changes nothing. */
    private val appRunning = ThreadLocal.withInitial { true }

    init {
        // ACRA makes its plug-ins at each app start (ACRA.init, in attachBaseContext), before the app
        // starts Koin: the work that the stopped app left on the coroutine workers ends first, while
        // no app runs, so that none of it runs on into the new app's Koin
        val end = System.currentTimeMillis() + 10_000
        var idleChecks = 0
        while (idleChecks < 2 && System.currentTimeMillis() < end) {
            idleChecks = if (Thread.getAllStackTraces().any { (thread, stack) -> busyWorker(thread, stack) }) 0 else idleChecks + 1
            Thread.sleep(20)
        }
    }

    /** A coroutine worker that is not parked in its pool, waiting for work. */
    private fun busyWorker(thread: Thread, stack: Array<StackTraceElement>) = thread.name.startsWith("DefaultDispatcher-worker") &&
        stack.none { it.className == "kotlinx.coroutines.scheduling.CoroutineScheduler\$Worker" && it.methodName in setOf("park", "tryPark") }

    override fun shouldStartCollecting(context: Context, config: CoreConfiguration, reportBuilder: ReportBuilder): Boolean {
        appRunning.set(KoinContextHandler.getOrNull() != null)
        if (!appRunning.get()) reportBuilder.exception?.let { System.err.println("a stopped test's work failed, after its app: $it") }
        return appRunning.get()
    }

    override fun shouldFinishActivity(context: Context, config: CoreConfiguration, lastActivityManager: LastActivityManager) = appRunning.get()

    override fun shouldKillApplication(context: Context, config: CoreConfiguration, reportBuilder: ReportBuilder, crashReportData: CrashReportData?) =
        appRunning.get()
}
