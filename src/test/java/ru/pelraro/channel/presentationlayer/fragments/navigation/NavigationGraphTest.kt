/*
 * Checks the navigation graph and the content_main layout without MainActivity's own startup.
 * Frame is a bare AppCompatActivity under Android's plain Application; it sets the app's theme and
 * content_main, whose HostFragment gives the NavController. The test checks the start destination,
 * that each listed destination exists with its expected navigator name, the deeplink argument on
 * splash, and the views MainActivity looks up.
 */
package ru.pelraro.channel.presentationlayer.fragments.navigation

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.presentationlayer.widgets.InAppPipLayout
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationGraphTest {

    /** MainActivity's frame: its theme and content_main, whose host is the app's HostFragment. */
    class Frame : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate and before content_main inflates, so the
            // layout's views resolve against it.
            setTheme(R.style.AppTheme_Default_DayNight)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.content_main)
        }
    }

    @Test
    fun graphStartsAtSplashAndHoldsEveryDestinationOnItsNavigator() {
        val activity = Robolectric.buildActivity(Frame::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.host) as HostFragment
        // Inflates the graph afresh through the controller's inflater, so the checks read the
        // graph's declared nodes.
        val graph = NavHostFragment.findNavController(host).navInflater.inflate(R.navigation.navigation)

        assertEquals(R.id.splash, graph.startDestination)
        // Expected navigator names per destination. The dialogs below are added with "dialog".
        val screens = mapOf(
            R.id.splash to "fragment", R.id.home to "fragment", R.id.channel to "fragment",
            R.id.category to "fragment", R.id.serial to "fragment", R.id.efir_tv to "fragment",
            R.id.tinder_fragment to "cover", R.id.account to "cover", R.id.search to "cover",
            R.id.support_service to "cover",
        )
        val dialogs = listOf(
            R.id.login, R.id.review, R.id.pincode_confirm_dialog, R.id.captcha_math_dialog,
            R.id.pincode_reset_dialog, R.id.profile_configuration_dialog, R.id.video_quality_dialog,
            R.id.problems_list_dialog, R.id.problem_confirm_dialog, R.id.problem_custom_confirm_dialog,
            R.id.problem_thank_you_dialog, R.id.video_actions_context_dialog, R.id.description_dialog,
            R.id.info_dialog, R.id.program_info_dialog, R.id.program_info_dialog_bottom,
        )
        (screens + dialogs.associateWith { "dialog" }).forEach { (id, navigator) ->
            val node = graph.findNode(id)
            // The resource entry name is the assert message, so a failure names the destination.
            assertNotNull(activity.resources.getResourceEntryName(id), node)
            assertEquals(activity.resources.getResourceEntryName(id), navigator, node!!.navigatorName)
        }
        // the deeplink the activity hands to the start destination
        assertNotNull(graph.findNode(R.id.splash)!!.arguments["arguments.deeplink"])

        // content_main holds the views MainActivity looks up
        listOf(R.id.landscape_container, R.id.fullscreen_container, R.id.in_app_pip)
            .forEach { assertNotNull(activity.findViewById<View>(it)) }
        // These two must also be found when looked up as their widget types.
        assertNotNull(activity.findViewById<PlayerWrapperWidget>(R.id.layout_landscape))
        assertNotNull(activity.findViewById<InAppPipLayout>(R.id.in_app_pip_layout))
    }
}
