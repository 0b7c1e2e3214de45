package ru.pelraro.channel.testing

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import io.branch.referral.Branch
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import stubs.server.StubServer
import java.io.File

/**
 * The app's start as Android makes it: the stub server runs, the manifest's Application (Robolectric
 * creates it for the test), XRay's provider (created at process start), then MainActivity from the
 * package's launcher intent, created, started and resumed. [deeplink] makes it the VIEW intent of
 * that link instead. Tests using it end with `@After fun stop() = stopMain()`.
 */
fun launchMain(deeplink: Uri? = null): ActivityController<MainActivity> {
    StubServer.start()
    val app = RuntimeEnvironment.getApplication()
    app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
    val intent = if (deeplink == null) {
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    } else {
        Intent(Intent.ACTION_VIEW, deeplink).setPackage(app.packageName)
            .addCategory(Intent.CATEGORY_BROWSABLE).apply {
                component = resolveActivity(app.packageManager)
            }
    }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

fun navHost(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment

/**
 * Waits until the splash has led to [destination] (on top, or under a dialog); a new viewer's
 * onboarding cards come first, and are finished as their screen does.
 */
fun awaitDestination(activity: MainActivity, destination: Int, timeoutMs: Long = 20_000) {
    val nav = navHost(activity).navController
    awaitMain("destination ${activity.resources.getResourceEntryName(destination)}", timeoutMs) {
        if (nav.currentDestination?.id == R.id.tinder_fragment) {
            navHost(activity).childFragmentManager.fragments.filterIsInstance<TinderFragment.TinderListener>().single().onCardsFinished()
        }
        nav.currentDestination?.id == destination ||
            nav.currentDestination?.navigatorName == "dialog" && nav.previousBackStackEntry?.destination?.id == destination
    }
}

/**
 * A later launch of a returning viewer signed in, from the launcher intent to home, with home's first item playing on
 * the device's decoders.
 */
fun launchHome(): ActivityController<MainActivity> {
    HostDecoders.register()
    signInReturningViewer()
    val controller = launchMain()
    awaitDestination(controller.get(), R.id.home)
    val manager = KoinContextHandler.get().get<MediaManager>()
    val host = navHost(controller.get())
    if (!runUntil(30_000) {
            manager.playlist.getCurrentItem() != null && manager.player.isState(PlayerStates.PLAY) &&
                host.childFragmentManager.fragments.any { it is VideoFragment && it.isResumed }
        }) throw AssertionError("home's first item never played")
    return controller
}

/**
 * Ends what launchMain started: the app's process-wide state (stopApp, and Branch's, which the
 * library keeps in statics for the process) and the stub server.
 */
fun stopMain() {
    stopApp()
    Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
    StubServer.stop()
}

/** Draws [root] (a window's decor view) to target/[name].png. */
fun screenshot(root: View, name: String) {
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target").mkdirs()
    File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
