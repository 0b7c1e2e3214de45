package ru.pelraro.channel.features.tinder

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.auth.sdk.AuthActivity
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.triggers.TinderBannerTrigger
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.presentationlayer.adapters.DiscoveryListAdapter
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.signInReturningViewer
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.ChannelApi
import stubs.server.StubServer

/**
 * The onboarding cards from the start: a first launch signed in with mail, as a new
 * viewer (no history at the stub), gets the cards after the splash; each swipe rates the card's
 * videos at the stub, and when the cards run out the app goes home. A later viewer gets them from
 * the feed's banner once it is due.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TinderFragmentTest {

    @After
    fun stop() = stopMain()

    /** A first launch signed in with mail as a new viewer, on the onboarding cards with the first card shown. */
    private fun cards(): Pair<NavHostFragment, TinderFragment> {
        val activity = launchMain().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment
        awaitMain("the sign-in offer", 20_000) { host.navController.currentDestination?.id == R.id.login }
        host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            .requireDialog().window!!.decorView.findViewById<View>(R.id.mail_login)!!.performClick()
        // the mail stand-in's sign-in page, and its answer back to the activity
        val request = shadowOf(activity).nextStartedActivityForResult
        val page = Robolectric.buildActivity(AuthActivity::class.java, request.intent).create().get()
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)

        awaitMain("the cards", 20_000) { host.childFragmentManager.fragments.any { it is TinderFragment && it.isResumed } }
        val tinder = host.childFragmentManager.fragments.filterIsInstance<TinderFragment>().single()
        val title = tinder.requireView().findViewById<TextView>(R.id.cardTitle)!!
        awaitMain("the first card", 20_000) { title.text == "Природа" && title.isShown }
        return host to tinder
    }

    /** The rates of [count] videos at the stub, each video's rate. */
    private fun rates(count: Int): Map<Long, Int> {
        val rates = StubServer.start().api<ChannelApi>().onboardingRates
        awaitMain("the rates at the stub") { rates.size == count }
        return rates.associate { it["doc_id"].asLong to it["rate"].asInt }
    }

    @Test
    fun aNewViewersCardsRateRightAsLikeAndLeftAsDislikeAndTheLastLeadsHome() {
        val (host, tinder) = cards()
        val title = tinder.requireView().findViewById<TextView>(R.id.cardTitle)!!
        screenshot(tinder.requireActivity().window.decorView, "tinder")

        tinder.requireView().findViewById<View>(R.id.button_like)!!.performClick()
        awaitMain("the second card") { title.text == "Космос" }
        assertEquals(1, tinder.topPosition)
        tinder.requireView().findViewById<View>(R.id.button_dislike)!!.performClick()
        awaitMain("the last card") { title.text == "Кино" }
        assertEquals(2, tinder.topPosition)
        // right (like) rates the card's videos 5, left (dislike) 1
        assertEquals(mapOf(106L to 5, 108L to 5, 109L to 1, 112L to 1), rates(4))

        tinder.requireView().findViewById<View>(R.id.button_like)!!.performClick()
        // the server is asked (after a pause, on the app's clock) whether it counts the viewer as onboarded
        assertTrue("home", runUntil(30_000, 200) { host.navController.currentDestination?.id == R.id.home })
        assertEquals(null, host.childFragmentManager.fragments.firstOrNull { it is TinderFragment })
    }

    @Test
    fun aFingerDragRightRatesTheCardAsLikeAndLeftAsDislike() {
        val (_, tinder) = cards()
        val stack = tinder.requireView().findViewById<RecyclerView>(R.id.card_stack_view)!!
        val title = tinder.requireView().findViewById<TextView>(R.id.cardTitle)!!
        // the finger goes down on the card, moves a third of the stack's width in ten steps, and is let go
        fun drag(direction: Int) {
            val (x, y, time) = Triple(stack.width / 2f, stack.height / 2f, SystemClock.uptimeMillis())
            stack.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            for (step in 1..10) stack.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10,
                MotionEvent.ACTION_MOVE, x + direction * step * stack.width / 30f, y, 0))
            stack.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x + direction * stack.width / 3f, y, 0))
        }
        drag(1)
        awaitMain("the second card") { title.text == "Космос" }
        drag(-1)
        awaitMain("the last card") { title.text == "Кино" }
        assertEquals(mapOf(106L to 5, 108L to 5, 109L to 1, 112L to 1), rates(4))
    }

    @Test
    fun theFeedsBannerOpensTheCardsForGoodAndTheirEndLeadsBackHome() {
        signInReturningViewer()
        // sixty days on: the banner is due
        val trigger = KoinContextHandler.get().get<TinderBannerTrigger>()
        TinderBannerTrigger::class.java.getDeclaredMethod("setNextOpenTime", Long::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(trigger, System.currentTimeMillis() - 1)
        val activity = launchMain().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment
        awaitMain("home", 20_000) { host.childFragmentManager.fragments.any { it is VideoFragment && it.isResumed } }
        val feed = host.childFragmentManager.fragments.filterIsInstance<VideoFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recycler)!!
        fun banner() = (feed.adapter as? DiscoveryListAdapter)?.currentList.orEmpty().indexOfFirst { it is TinderBanner }
        awaitMain("the banner in the feed", 20_000) { banner() >= 0 }
        feed.scrollToPosition(banner())
        awaitMain("the banner shown") { feed.findViewHolderForAdapterPosition(banner()) != null }
        feed.findViewHolderForAdapterPosition(banner())!!.itemView.findViewById<View>(R.id.card)!!.performClick()

        awaitMain("the cards") { host.childFragmentManager.fragments.any { it is TinderFragment && it.isResumed } }
        assertFalse(trigger.isDue())
        val tinder = host.childFragmentManager.fragments.filterIsInstance<TinderFragment>().single()
        awaitMain("the first card", 20_000) { tinder.requireView().findViewById<View>(R.id.skip)!!.isShown }
        tinder.requireView().findViewById<View>(R.id.skip)!!.performClick()
        awaitMain("back home") {
            host.navController.currentDestination?.id == R.id.home && host.childFragmentManager.fragments.none { it is TinderFragment }
        }
    }
}
