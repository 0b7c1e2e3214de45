package ru.pelraro.channel.testing

import android.app.Application
import app.events.NotificationFactory
import android.content.Context
import android.media.AudioManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.Robolectric
import ru.pelraro.channel.AbstractAssembly
import ru.pelraro.channel.AssemblyHolder
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.StoredProfileProvider
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.managers.trackers.TrackerProvider
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.managers.triggers.TinderBannerTrigger
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.createChannelApi
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.notify.core.api.NotifyApi
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source

/**
 * What the app's start does before a test, while its own Application is not in the build: Android
 * creates XRay's provider at process start (Robolectric on first use), and the assembly installs
 * the remote logger.
 */
fun startAppServices(app: Application) {
    app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
    RemoteLogHolder.getLoggerInstance(app)
}

/**
 * Ends what the app's own Application started, as the end of its process would: Koin stops, and
 * the assembly (an object, kept by the test JVM) and the notify library may start again for the
 * next test.
 */
fun stopApp() {
    stopKoin()
    AbstractAssembly::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        .setBoolean(AssemblyHolder.getAssembly(), false)
    // the remote config client is a process-wide singleton too
    ru.pelraro.omicron.Omicron::class.java.getDeclaredField("logic").apply { isAccessible = true }
        .set(ru.pelraro.omicron.Omicron.getInstance(), null)
    // ACRA's handler, which the Application sets for the whole JVM, is the stopped app's: a later
    // uncaught exception goes to the JVM's own until the next app starts (StoppedAppCrashes)
    Thread.setDefaultUncaughtExceptionHandler(null)
    freshNotifyLibrary()
}

/** The notify library keeps its graph in statics for the process; each test is a new process start. */
fun freshNotifyLibrary() {
    NotifyApi.release()
    for (name in listOf("initialized", "factory", "component", "libnotifyServerId", "libverifyServerId")) {
        NotifyApi::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "initialized") false else null)
    }
    (NotifyApi::class.java.getDeclaredField("pendingTasks").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    NotificationFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    (NotificationFactory::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        .get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
}

/**
 * The definitions of handheldModule and Index.kt that the tests need, made the way those modules
 * (not in the build yet) make them.
 */
fun appDefinitions(app: Application): Module {
    val source = Source("production", app.getString(R.string.channel_host),
        AuthInfo("channel-android", "channel://oauth", app.getString(R.string.mailru_oauth_url), "userinfo", "basic", "ok", "key", 1))
    return module {
        factory { (name: String) -> createPreferences(get(), name) }
        single { createClientContext(get(), namedStore("CONTEXT"), StoredProfileProvider(namedStore("CONTEXT")), source, false) }
        single { createChannelApi(createGson(), createOkHttpBuilder(), get(), "channel/0.26.00") }
        single { ApiManager(get(), get(), get()) }
        single { TinderBannerTrigger(createPreferences(get(), "TinderBannerTrigger")) }
        single { TrackManager(get(), get(), TrackerProvider(get()), ApplicationStateHandler(get()), false) }
    }
}

/** The player as the app's modules make it: the audio service, ExoPlayer, the ads' handler, MediaManager. */
fun playerDefinitions(): Module = module {
    factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
    factory { VideoAdvertiseHandler(get(), get()) }
    single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
}

/**
 * A themed AppCompatActivity with a bare navigation host holding [screen] under [tag]: the dialogs
 * look for their listener among the host's children, beside them. Returns the host.
 */
fun hostScreen(screen: Fragment, tag: String): Fragment {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    val navHost = Fragment()
    activity.supportFragmentManager.beginTransaction().add(navHost, "host").commitNow()
    navHost.childFragmentManager.beginTransaction().add(screen, tag).commitNow()
    return navHost
}
