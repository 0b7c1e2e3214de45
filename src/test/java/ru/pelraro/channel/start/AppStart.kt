/*
 * Boots the real app the way a launcher would and records what it shows. It starts the stub server
 * and resolves the launcher activity through the package manager. It then builds the activity
 * through the full setup and writes a native-graphics screenshot and an indented view tree. If the
 * launcher class cannot be loaded, it prints a note and stops after the Application, and the run
 * still passes.
 */
package ru.pelraro.channel.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.channel.testing.stopApp
import ru.pelraro.channel.testing.screenshot
import stubs.server.StubServer
import java.io.File

/**
 * The start command's host part, not a test of the suite: Robolectric creates the Application that
 * the manifest names, then the launcher activity from its intent, as Android would, with the stub
 * server running; the screen goes to target/start.png and its view tree to target/start-views.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @After
    fun stop() = stopApp()

    @Test
    fun start() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // getLaunchIntentForPackage can return null. The fallback builds the same MAIN/LAUNCHER
        // intent by hand.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The intent may carry no component, so the first activity the package manager resolves is
        // used. first() throws if none matches.
        val name = launch.component?.className
            ?: app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        val activityClass = try {
            Class.forName(name).asSubclass(android.app.Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("launcher activity $name is not in the build yet: the start ends at the application")
            return
        }
        // setup runs create, start, postCreate, resume and visible, so the decor view is attached
        // and laid out before the screenshot.
        val activity = Robolectric.buildActivity(activityClass, launch.setClassName(app, name)).setup().get()
        val root = activity.window.decorView
        screenshot(root, "start")
        File("target/start-views.txt").writeText(tree(root, ""))
        println("started $name: target/start.png, target/start-views.txt")
    }

    private fun tree(view: View, indent: String): String {
        // getResourceEntryName can throw for ids that are not in the resources. runCatching turns
        // that into no name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // For example, a visible FrameLayout with id content at depth one gives "  FrameLayout
        // #content". Any visibility other than VISIBLE adds " (hidden)".
        val line = "$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${if (view.visibility == View.VISIBLE) "" else " (hidden)"}\n"
        // Each child is indented two more spaces than its parent. A view that is not a ViewGroup
        // adds nothing after its own line.
        return line + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { tree(g.getChildAt(it), "$indent  ") } } ?: "")
    }
}
