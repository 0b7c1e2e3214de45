package ru.pelraro.channel.testing

import android.content.Intent
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import stubs.server.StubServer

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

/** Ends what launchMain started: the app's process-wide state (stopApp) and the stub server. */
fun stopMain() {
    stopApp()
    StubServer.stop()
}
