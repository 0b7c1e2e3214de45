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
 * that started it, as a real process end would not let it; when that work fails while no app runs
 * (the stopped test's Koin stopped, the next one's not yet started), it belongs to no live app, and
 * ACRA neither reports it nor finishes an activity or ends the process for it. A running app's
 * crashes go as before. Registered in META-INF/services/org.acra.config.ReportingAdministrator.
 */
class StoppedAppCrashes : ReportingAdministrator {

    /** Decided once per report, on the crashing thread, so that a start in between changes nothing. */
    private val appRunning = ThreadLocal.withInitial { true }

    override fun shouldStartCollecting(context: Context, config: CoreConfiguration, reportBuilder: ReportBuilder): Boolean {
        appRunning.set(KoinContextHandler.getOrNull() != null)
        if (!appRunning.get()) reportBuilder.exception?.let { System.err.println("a stopped test's work failed, after its app: $it") }
        return appRunning.get()
    }

    override fun shouldFinishActivity(context: Context, config: CoreConfiguration, lastActivityManager: LastActivityManager) = appRunning.get()

    override fun shouldKillApplication(context: Context, config: CoreConfiguration, reportBuilder: ReportBuilder, crashReportData: CrashReportData?) =
        appRunning.get()
}
