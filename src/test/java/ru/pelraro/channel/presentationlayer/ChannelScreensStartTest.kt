package ru.pelraro.channel.presentationlayer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.features.search.SearchViewIds
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.DiscoveryListAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.ChannelHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.dialogs.InfoAdvancedDialog
import ru.pelraro.channel.presentationlayer.fragments.CategoryVideoFragment
import ru.pelraro.channel.presentationlayer.fragments.ChannelVideoFragment
import ru.pelraro.channel.presentationlayer.fragments.SearchFragment
import ru.pelraro.channel.presentationlayer.fragments.SerialVideoFragment
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.StubServer

/**
 * The channel, category and serial screens from the start: the launcher intent, a mail
 * sign-in, home playing; then a channel from the feed's row, a category from search's list, a
 * serial from a link. The stub's channel 11 has twenty-two videos (tag 1), its serial 900 has episodes
 * 201, 202 (season 1) and 203 (season 2).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChannelScreensStartTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var host: HostFragment
    private val koin get() = KoinContextHandler.get()
    private val manager get() = koin.get<MediaManager>()

    @After
    fun stop() = stopMain()

    /** Started from the launcher intent, signed in with mail, on home with its first item playing. */
    private fun home(): VideoFragment {
        controller = launchHome()
        host = controller.get().supportFragmentManager.findFragmentById(R.id.host) as HostFragment
        return screen()
    }

    private inline fun <reified T : Fragment> screen(): T {
        awaitMain("the ${T::class.simpleName}", 20_000) { host.childFragments.any { it is T && it.isResumed } }
        return host.childFragments.filterIsInstance<T>().first()
    }

    private fun recycler(screen: Fragment) = screen.requireView().findViewById<RecyclerView>(R.id.recycler)!!

    /** The videos the screen's grid lists now. */
    private fun grid(screen: Fragment): List<Long> =
        (recycler(screen).adapter as? AbstractAdapter)?.currentList.orEmpty().filterIsInstance<PlaylistItem>().map { it.contentId }

    private fun playing(id: Long) =
        manager.playlist.getCurrentItem()?.contentId == id && manager.player.isState(PlayerStates.PLAY)

    /** Home's feed, its row of channel 11 with its videos, and a click on the row's link. */
    private fun channelFromTheFeed(): ChannelVideoFragment {
        val feed = recycler(home())
        val rows = { (feed.adapter as? DiscoveryListAdapter)?.currentList.orEmpty() }
        awaitMain("the feed's channel 11", 20_000) { rows().any { it is Channel && it.id == 11L } }
        val position = rows().indexOfFirst { it is Channel && it.id == 11L }
        feed.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        val row = feed.findViewHolderForAdapterPosition(position) as ChannelHolder
        awaitMain("the row's videos") { (row.gallery.adapter?.itemCount ?: 0) >= 10 }
        row.link.performClick()
        return screen()
    }

    @Test
    fun aChannelFromTheFeedPlaysWithItsGridAndInfo() {
        val screen = channelFromTheFeed()
        val view = screen.requireView()
        awaitMain("the channel's first video playing", 20_000) { playing(101) }
        // the grid: the channel's videos after the playing one
        awaitMain("the grid") { grid(screen).take(2) == listOf(102L, 105L) }
        assertTrue(view.findViewById<View>(R.id.container)!!.isShown)
        assertEquals("наука", view.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        // the stub's live banner for the channel's tag
        val banner = view.findViewById<View>(R.id.banner)!!
        awaitMain("the live banner") { banner.isShown }
        assertEquals("Наука: прямой эфир экспедиции", banner.findViewById<TextView>(R.id.banner_subtitle)!!.text.toString())
        screenshot(controller.get().window.decorView, "channel")

        view.findViewById<View>(R.id.info)!!.performClick()
        awaitMain("the info dialog") { host.childFragments.any { it is InfoAdvancedDialog && it.isResumed } }
        val info = host.childFragments.filterIsInstance<InfoAdvancedDialog>().first().requireView()
        assertEquals("Документальное кино", info.findViewById<TextView>(R.id.text)!!.text.toString())
    }

    @Test
    fun aChannelLinkOpensTheChannelAndPlaysItToItsEnd() {
        home()
        // channel 13 (tag 3) has one video, 104
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("channel://screen/channel/13")))
        val screen = screen<ChannelVideoFragment>()
        // the returning viewer has seen 104 (signInReturningViewer), so the player resumes it half-way,
        // past the end of the stub's six-second stream: its stream goes to the player, PLAY lasts a moment
        val player = manager.player.player
        fun stream() = player.currentMediaItem?.localConfiguration?.uri?.path
        if (!runUntil(20_000) { manager.playlist.getCurrentItem()?.contentId == 104L && stream() == "/streams/104/index.m3u8" })
            throw AssertionError("the channel's video in the player: ${manager.playlist.items().map { it.contentId }}, " +
                "${manager.playlist.getCurrentItem()?.contentId}, ${stream()}, state ${player.playbackState}")
        assertEquals("детский", screen.requireView().findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        assertEquals(listOf(104L), manager.playlist.items().map { it.contentId })

        // the playlist's end: its only video's post-roll plays, then the player leaves the ad mode
        manager.soundStateHandler.unmute()
        assertTrue("the post-roll", runUntil(20_000) { manager.advertiseHandler.isState(AdStates.POSTROLL) })
        assertTrue("out of the ad mode", runUntil(20_000) { manager.playerMode.isState(PlayerModes.CONTENT) })
        // and the controls answer
        screen.requireView().findViewById<View>(R.id.fullscreen_enter)!!.performClick()
        awaitMain("fullscreen") { screen.isFullscreen }

        // the next channel asked for by id waits for its own data, not the loaded channel 13's
        val next = controller.get().getViewModel<ChannelViewModel>().getChannelById("11")
        assertTrue(next.value!!.let { it.isLoading || it.value?.id == 11L })
        awaitMain("channel 11") { next.value!!.value?.id == 11L }
    }

    @Test
    fun theChannelsGridScrolledToItsEndAsksTheStubForTheNextPage() {
        val screen = channelFromTheFeed()
        // the feed's row held the channel's first twenty videos, the grid those after the playing one
        awaitMain("the grid", 20_000) { grid(screen).size == 19 }
        val asked = StubServer.start().log.count { it == "GET /api/v2/video/next" }
        recycler(screen).scrollToPosition(18)
        awaitMain("the next page from the stub") {
            StubServer.start().log.count { it == "GET /api/v2/video/next" } > asked && grid(screen).containsAll(listOf(123L, 124L))
        }
        assertEquals(grid(screen).size, grid(screen).toSet().size)
    }

    @Test
    fun aCategoryFromSearchShowsItsVideos() {
        // home's search icon
        home().requireView().findViewById<View>(R.id.search)!!.performClick()
        val search = screen<SearchFragment>()
        val list = search.requireView().findViewById<RecyclerView>(SearchViewIds.recycler)!!
        val rows = { (list.adapter as AbstractAdapter).currentList.orEmpty() }
        val documentary = { item: Any? -> item is PseudoCategory && item.name == "Документальное" }
        awaitMain("the search's categories", 20_000) { rows().any(documentary) }
        list.scrollToPosition(rows().indexOfFirst(documentary))
        shadowOf(Looper.getMainLooper()).idle()
        // the row bound to the category now (the history's rows may still come in above it)
        val row = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as ItemViewHolder<*> }
            .first { documentary(it.getItem()) }
        row.itemView.performClick()

        val screen = screen<CategoryVideoFragment>()
        awaitMain("the category's videos", 20_000) { grid(screen).size > 1 }
        // tag 1 alone: no film, kids' video or episode of the other tags
        assertTrue(grid(screen).toString(), grid(screen).all { it in listOf(101L, 102L) + (105L..124L) })
        assertEquals("документальное", screen.requireView().findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
    }

    @Test
    fun aSerialShowsItsEpisodesBySeasonAndAPickedEpisodePlays() {
        home()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("channel://screen/watch/201?seriesId=900")))
        val screen = screen<SerialVideoFragment>()
        // the episodes head the grid; the stub's other videos follow them
        awaitMain("the episodes, season after season", 20_000) { grid(screen).take(3) == listOf(201L, 202L, 203L) }
        assertEquals("тайны усадьбы", screen.requireView().findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        screen.requireView().findViewById<View>(R.id.info)!!.performClick()
        awaitMain("the serial's info") { host.childFragments.any { it is InfoAdvancedDialog && it.isResumed } }
        val info = host.childFragments.filterIsInstance<InfoAdvancedDialog>().first()
        assertEquals("Детективный сериал в двух сезонах.", info.requireView().findViewById<TextView>(R.id.text)!!.text.toString())
        info.dismiss()
        shadowOf(Looper.getMainLooper()).idle()

        // the grid is laid out anew after the dialog, on the next frames
        val episode = { recycler(screen).findViewHolderForAdapterPosition(2) }
        assertTrue("the third episode's card", runUntil(20_000) { episode()?.itemView?.isShown == true && grid(screen).getOrNull(2) == 203L })
        episode()!!.itemView.performClick()
        assertTrue("the picked episode playing", runUntil(20_000) { playing(203) })
    }
}
