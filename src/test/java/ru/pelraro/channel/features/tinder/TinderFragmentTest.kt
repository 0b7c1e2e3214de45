package ru.pelraro.channel.features.tinder

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.presentationlayer.adapters.EfirGuideTest
import ru.pelraro.channel.presentationlayer.fragments.PlayerHost
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.auth.sdk.MailRuAuthSdk
import stubs.server.ChannelApi
import stubs.server.StubServer

/**
 * The onboarding cards as the signed-in user swipes them, against the stub's onboarding lists:
 * each swipe rates the card's videos, and when the cards run out and the server counts the user as
 * onboarded, the screen hands over to its listener (MainActivity goes home).
 */
@RunWith(RobolectricTestRunner::class)
// the app's Application is not in the build yet: the guide test's one serves the image setter the cards use
@Config(application = EfirGuideTest.App::class)
class TinderFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.start()
    private val channelApi = server.api<ChannelApi>()

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            properties(mapOf("assembly.property.useragent" to "channel/0.26.00"))
            modules(accountModule, appDefinitions(app), module {
                single { ThemesProvider() }
                factory { createOkHttpBuilder() }
            }, getIndexModule())
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    /** Where the screen sits: the host of its player layout, with the home screen beside it as its listener. */
    class Screen : Fragment(), PlayerHost {
        private val state = object : PlayerHost.ControlState() { override fun apply() {} }
        override val rootLayout get() = requireView() as FrameLayout
        override val portraitState get() = state
        override val landscapeState get() = state
        override val overlayContainer get() = requireView() as ViewGroup
        override val playerLayout2 get() = throw UnsupportedOperationException()
        override val inAppPipWidget get() = throw UnsupportedOperationException()
        override val playerWrapperWidget get() = throw UnsupportedOperationException()
        override fun showSnackbar(text: CharSequence, duration: Int, buttonClick: Int, action: View.OnClickListener) {}
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            FrameLayout(inflater.context).apply { id = R.id.host }
    }

    class Home : Fragment(), TinderFragment.TinderListener {
        var finished = false
        override fun onCardsFinished() { finished = true }
    }

    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; the stub heard ${server.log}")
            idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun likeAndDislikeRateTheCardsAndTheLastCardLeadsHome() {
        val accounts = KoinContextHandler.get().get<AccountManager>()
        val page = shadowOf(Robolectric.buildActivity(AuthActivity::class.java).create().get())
        assertTrue(accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, page.resultCode, page.resultIntent))
        await("the account") { accounts.getAccount().isSuccessState && accounts.getAccount().hot == false }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val screen = Screen()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val home = Home()
        val tinder = TinderFragment()
        screen.childFragmentManager.beginTransaction().add(home, "home").add(R.id.host, tinder).commitNow()
        val title = tinder.requireView().findViewById<TextView>(R.id.cardTitle)!!
        await("the first card") { title.text == "Природа" && title.visibility == View.VISIBLE }

        tinder.requireView().findViewById<View>(R.id.button_like)!!.performClick()
        await("the second card") { title.text == "Космос" }
        assertEquals(1, tinder.topPosition)
        tinder.requireView().findViewById<View>(R.id.button_dislike)!!.performClick()
        await("the last card") { title.text == "Кино" }
        await("the two rates at the stub") { server.log.count { it == "POST /api/v2/onboarding/video/rate" } == 2 }
        // right (like) rates the card's videos 5, left (dislike) 1
        assertEquals(server.log.toString(), mapOf(106L to 5, 108L to 5, 109L to 1, 112L to 1),
            channelApi.onboardingRates.associate { it["doc_id"].asLong to it["rate"].asInt })

        tinder.requireView().findViewById<View>(R.id.button_like)!!.performClick()
        await("home") { home.finished }
    }
}
