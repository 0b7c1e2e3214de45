package ru.pelraro.channel.features.beggar

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.features.beggar.managers.BeggarManager
import ru.pelraro.channel.features.beggar.presentationlayer.dialogs.ReviewDialog
import ru.pelraro.channel.features.feedback.index as feedbackModule
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * The review prompt: its schedule (the third app start) and the dialog's two answers, a low rating
 * handing over to support and a high one opening the app's store page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReviewDialogTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, feedbackModule, getBeggarModule, appDefinitions(app), module {
                single { ThemesProvider() }
                factory { createGson() }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    /** The screen under the prompt, standing where MainActivity's ReviewCallback stands. */
    class Screen : Fragment(), ReviewDialog.ReviewCallback {
        var support = false
        override fun openSupport() { support = true }
    }

    private fun rate(screen: Screen, stars: Int) {
        val dialog = ReviewDialog()
        screen.childFragmentManager.beginTransaction().add(dialog, null).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        (view.findViewById<LinearLayout>(R.id.rate_group)!!).getChildAt(stars - 1).performClick()
        view.findViewById<View>(R.id.positive_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun promptComesOnTheThirdStartAndLowRatingOpensSupportHighTheStore() {
        // each app start makes the manager anew, counting one open
        val starts = (1..3).map { BeggarManager(createPreferences(app, "BeggarManager")).shouldShowReview() }
        assertEquals(listOf(false, false, true), starts)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val screen = Screen()
        activity.supportFragmentManager.beginTransaction().add(screen, "screen").commitNow()
        rate(screen, 2)
        assertTrue(screen.support)
        assertEquals(null, shadowOf(app).nextStartedActivity)

        screen.support = false
        rate(screen, 5)
        assertFalse(screen.support)
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
    }
}
