/*
 * Builds the app's Koin dependency graph once. initialize creates the ApplicationStateHandler,
 * runs onPreInitialize, and starts Koin with the properties and modules supplied by overridable
 * hooks. Then onPostInitialize creates notification channels and configures the notification
 * manager taken from the graph. Subclasses supply getAppVersion and getSources and may extend the
 * module list. The two lateinit handlers are readable only after the first initialize call.
 */
package ru.pelraro.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatDelegate
import io.branch.referral.Branch
import java.util.Locale
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.get
import org.koin.core.logger.Level
import org.koin.core.module.Module
import ru.pelraro.channel.businesslayer.Channels
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.drawable.AppStrings
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.handheldModule as handheldCommonModule
import ru.pelraro.channel.modules.miscModule
import ru.pelraro.channel.modules.saveProperties
import ru.pelraro.channel.features.notifications.index as notificationsModule
import ru.pelraro.channel.features.share.shareModule
import ru.pelraro.channel.objects.auth.Source

abstract class AbstractAssembly : KoinComponent {

    companion object {
        private const val TAG = "AbstractAssembly"
    }

    /**
     * Set only after startKoin returns, so later initialize calls skip the whole setup, including
     * onPostInitialize.
     */
    private var initialized = false

    /**
     * Base module list; ChannelAssembly appends its feature modules after these, so these come
     * first in the list given to Koin.
     */
    protected open fun applicationModules(): List<Module> {
        e.c.a.a.a(TAG, "applicationModules").a()
        val startTs = System.currentTimeMillis()
        val modules = listOf(
                handheldCommonModule,
                miscModule,
                accountModule,
                notificationsModule,
                shareModule
        )
        e.c.a.a.b.a(TAG, "applicationModules", System.currentTimeMillis() - startTs, modules)
        return modules
    }

    protected open fun onPreInitialize(context: Context) {
        val methodTrace = e.c.a.a.a(TAG, "onPreInitialize")
        methodTrace.a("context", context)
        methodTrace.a()
        val startTs = System.currentTimeMillis()
        // The returned logger is discarded; the call is made for its effect and runs before Koin
        // starts.
        RemoteLogHolder.getLoggerInstance(context)

        keyboardStateHandler = SoftwareKeyboardHandler(context)

        // Lets AppCompat views load vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        e.c.a.a.b.a(TAG, "onPreInitialize", System.currentTimeMillis() - startTs, "void")
    }

    /**
     * Mixed-type values (a String, a List of Source and a Branch instance) keyed by name; they go
     * through saveProperties before Koin receives them as properties.
     */
    protected open fun applicationProperties(context: Context): Map<String, Any> {
        val methodTrace = e.c.a.a.a(TAG, "applicationProperties")
        methodTrace.a("context", context)
        methodTrace.a()
        val startTs = System.currentTimeMillis()
        val properties = mutableMapOf<String, Any>()

        properties["assembly.property.useragent"] = buildUserAgent(context)
        properties["assembly.property.sources"] = getSources(context)
        properties["assembly.property.branch"] = Branch.getAutoInstance(context.applicationContext)

        e.c.a.a.b.a(TAG, "applicationProperties", System.currentTimeMillis() - startTs, properties)
        return properties
    }

    /**
     * Example: client "X", version "0.26.00" and a 1080x2340 screen at 480 dpi give "X/0.26.00
     * (DT/..;PN/..;PV/<release>;DI/<maker> <product> <model>;SC/1080x2340@3)". The density factor
     * is integer division by 160, so 240 dpi yields 1, not 1.5. The metrics come from the system
     * resources, not from the app context.
     */
    protected open fun buildUserAgent(context: Context): String {
        val client = context.getString(AppStrings.app_client)
        val clientInfo = String.format("%s/%s", client, getAppVersion())
        val deviceInfo = String.format("%s %s %s", Build.MANUFACTURER, Build.PRODUCT, Build.MODEL)
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenInfo = String.format(
                Locale.US,
                "%dx%d@%d",
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
        )

        return String.format(
                "%s (DT/%s;PN/%s;PV/%s;DI/%s;SC/%s)",
                clientInfo,
                context.getString(AppStrings.device_type),
                context.getString(AppStrings.device_platform),
                Build.VERSION.RELEASE,
                deviceInfo,
                screenInfo
        )
    }

    /**
     * Метод, выполняющийся после [startKoin]
     */
    protected open fun onPostInitialize(context: Context) {
        val methodTrace = e.c.a.a.a(TAG, "onPostInitialize")
        methodTrace.a("context", context)
        methodTrace.a()
        val startTs = System.currentTimeMillis()

        // Notification channels exist only from Android O; on older versions this block is
        // skipped, but the manager below is still configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE)
            // A null service ends this step with the same exception a failed non-null cast would
            // throw, so the app's notification manager is never configured.
            if (systemService == null) {
                val error = TypeCastException("null cannot be cast to non-null type android.app.NotificationManager")
                e.c.a.a.b.a(TAG, "onPostInitialize", System.currentTimeMillis() - startTs, error)
                throw error
            }
            val notificationManager = systemService as NotificationManager
            for (channelInfo in Channels.values()) {
                // The channel id is the enum constant's name. A channel that already exists is
                // left as it is, so a changed title resource or setting does not reach it. New
                // channels are created with low importance, no sound and no badge.
                if (notificationManager.getNotificationChannel(channelInfo.name) == null) {
                    val notificationChannel = NotificationChannel(
                            channelInfo.name,
                            context.getString(channelInfo.titleResId),
                            NotificationManager.IMPORTANCE_LOW
                    )
                    notificationChannel.setSound(null, null)
                    notificationChannel.setShowBadge(false)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }
        }

        // Fully qualified to keep the app's own manager apart from the imported Android
        // NotificationManager; get requires Koin to be started, so this must run after startKoin.
        get<ru.pelraro.channel.features.notifications.businesslayer.managers.NotificationManager>().configure()

        e.c.a.a.b.a(TAG, "onPostInitialize", System.currentTimeMillis() - startTs, "void")
    }

    open fun initialize(context: Context) {
        val methodTrace = e.c.a.a.a(TAG, "initialize")
        methodTrace.a("context", context)
        methodTrace.a()
        val startTs = System.currentTimeMillis()
        if (!initialized) {
            // Assigned before onPreInitialize and before Koin starts, so both can already use
            // applicationState.
            applicationState = ApplicationStateHandler(context)
            onPreInitialize(context)

            // Объект [Assembly] полностью заполнен, здесь инициализируется
            startKoin {
                // Errors only: Koin 2.1 times its INFO lines with a kotlin.time class that the
                // Kotlin 1.9 library no longer has (IncompatibleClassChangeError on TimeMark).
                printLogger(Level.ERROR)
                androidContext(context)
                // The properties map is built while startKoin runs, so buildUserAgent and
                // getSources run here, before any module is loaded.
                properties(saveProperties(applicationProperties(context)))
                modules(applicationModules())
            }
            initialized = true

            // Runs after the flag is set, so if it throws, a later initialize call will not run it
            // again.
            onPostInitialize(context)
        }
        e.c.a.a.b.a(TAG, "initialize", System.currentTimeMillis() - startTs, "void")
    }

    protected abstract fun getAppVersion(): String
    protected abstract fun getSources(context: Context): List<Source>

    /**
     * Reading either field before the first initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationState: ApplicationStateHandler
    lateinit var keyboardStateHandler: SoftwareKeyboardHandler
}
