/*
 * Drives the ReviewDialog rating prompt through the launched app under Robolectric with native
 * graphics. Each BeggarManager built on the "BeggarManager" preferences counts as one start, so
 * building two before home launches makes that launch the third. prompt waits for the resumed
 * ReviewDialog in the nav host. rate taps a star and the positive button, then drains the main
 * looper. stopMain after each test lets the next one launch afresh.
 */
package ru.pelraro.channel.features.beggar

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.channel.R
import ru.pelraro.channel.features.beggar.businesslayer.managers.triggers.ReviewTrigger
import ru.pelraro.channel.features.beggar.managers.BeggarManager
import ru.pelraro.channel.features.beggar.presentationlayer.dialogs.ReviewDialog
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.fragments.SupportFragment
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.navHost
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot

/**
 * The review prompt from the start: on the app's third start home shows it; a low rating
 * hands over to support, a high one opens the app's store page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReviewDialogTest {
    /**
     * The app context is used for the preferences and for the shadow that records started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopMain()

    /** Two earlier starts, each of which made the manager once (one open each). */
    private fun twoEarlierStarts() = repeat(2) { BeggarManager(createPreferences(app, "BeggarManager")) }

    /**
     * Polls until a ReviewDialog is resumed, then single() fails the test if more than one is
     * attached.
     */
    private fun prompt(activity: MainActivity): ReviewDialog {
        awaitMain("the review prompt") { navHost(activity).childFragmentManager.fragments.any { it is ReviewDialog && it.isResumed } }
        return navHost(activity).childFragmentManager.fragments.filterIsInstance<ReviewDialog>().single()
    }

    /** Taps star [stars] and the positive button. */
    private fun rate(dialog: ReviewDialog, stars: Int) {
        val view = dialog.requireView()
        // The star buttons are the rate group's children from index 0, so stars 2 clicks child 1;
        // a value outside 1 to the child count gives a null child and the click throws.
        view.findViewById<LinearLayout>(R.id.rate_group)!!.getChildAt(stars - 1).performClick()
        view.findViewById<View>(R.id.positive_button)!!.performClick()
        // Runs the work the clicks posted, such as dismissal, navigation or a started activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theThirdStartShowsThePromptAndALowRatingOpensSupport() {
        twoEarlierStarts()
        val activity = launchHome().get()
        val dialog = prompt(activity)
        // This is the dialog's own decor view, since the prompt draws in a window of its own
        // rather than the activity's.
        val window = dialog.requireDialog().window!!.decorView
        screenshot(window, "review")

        rate(dialog, 2)
        awaitMain("the support screen") { navHost(activity).childFragmentManager.fragments.any { it is SupportFragment && it.isResumed } }
        assertEquals(R.id.support_service, navHost(activity).navController.currentDestination?.id)
        // The prompt is dismissed and no activity was started, so a low rating never reaches the
        // store.
        assertFalse(dialog.isAdded)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aHighRatingOpensTheStorePage() {
        twoEarlierStarts()
        val activity = launchHome().get()
        val dialog = prompt(activity)
        rate(dialog, 5)
        // Five stars must have started a view intent for the app's own store entry.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        assertFalse(dialog.isAdded)
        // Home stays the current destination after the store opens.
        assertEquals(R.id.home, navHost(activity).navController.currentDestination?.id)
    }

    @Test
    fun thePromptComesOnTheThirdStartOnlyAndNotWhilePostponed() {
        val managers = (1..3).map { BeggarManager(createPreferences(app, "BeggarManager")) }
        // Only the third of three successive starts asks for the prompt.
        assertEquals(listOf(false, false, true), managers.map { it.shouldShowReview() })
        // the prompt shown postpones the next (its view model does so as it opens)
        managers.last().postpone(ReviewTrigger.PostponeMode.SKIP)
        // After SKIP, the fourth start doesn't ask for the prompt either.
        assertFalse(BeggarManager(createPreferences(app, "BeggarManager")).shouldShowReview())
    }
}
