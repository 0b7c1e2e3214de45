/*
 * Drives MainActivity's home screen from launch under Robolectric with native graphics. home()
 * starts the app and waits until the first item plays with its controls inflated. unmute() taps
 * the sound button, without which the controls do not answer. Each test then clicks the screen's
 * own views and checks the result in MediaManager's playlist, player and ad state, in the dialogs
 * hosted by HostFragment, or in what the stub server recorded or returns through IChannelApi.
 * Main-thread conditions are awaited with awaitMain or polled with runUntil, whose result is
 * asserted; stopMain runs after every test.
 */
package ru.pelraro.channel.presentationlayer

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemsListDialog
import ru.pelraro.channel.features.schedule.objects.CategoryScheduleItem
import ru.pelraro.channel.features.schedule.presentationlayer.widgets.ScheduleWidget
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets.PlaylistGalleryWidget
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.adapters.DiscoveryListAdapter
import ru.pelraro.channel.presentationlayer.dialogs.DescriptionDialog
import ru.pelraro.channel.presentationlayer.dialogs.DiscommendVideoDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoQualityDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoActionsContextDialog
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment
import ru.pelraro.channel.presentationlayer.DrawableResources
import ru.pelraro.channel.presentationlayer.widgets.SimpleMenuItemWidget
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.StubServer
import stubs.server.TnsApi
import stubs.server.XRayCollector

/**
 * Home from the start: the launcher intent, a mail sign-in, then the home destination; the feed,
 * the player pager and the video actions, driven through the screen's own views.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    /**
     * Set by home(); every helper that reads activity or host needs home() to have run first.
     */
    private lateinit var activity: MainActivity
    private lateinit var host: HostFragment
    /**
     * Resolved on each read, so it follows the graph that the launched app started.
     */
    private val koin get() = KoinContextHandler.get()
    private val manager get() = koin.get<MediaManager>()

    @After
    fun stop() = stopMain()

    /** Started from the launcher intent, signed in with mail, on home with the first item playing. */
    private fun home(): VideoFragment {
        activity = launchHome().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.host) as HostFragment
        // The home destination is the first VideoFragment among the host's children.
        val home = host.childFragments.filterIsInstance<VideoFragment>().first()
        // The skip_next check waits until the player controls are inflated in home's view, and not
        // just until the player plays.
        assertTrue("the first item playing", runUntil(20_000) {
            manager.playlist.getCurrentIndex() == 0 && manager.player.isState(PlayerStates.PLAY) &&
                home.requireView().findViewById<View?>(R.id.skip_next) != null
        })
        return home
    }

    /** The player starts silent, its controls answering only once the sound button is tapped. */
    private fun unmute(home: VideoFragment) {
        // The whole window is searched because the sound control is looked for outside home's own
        // view; the first shown match is tapped.
        val sound = views(activity.window.decorView).first { it.id == R.id.sound_control && it.isShown }
        sound.performClick()
        // the screen's own view of the sound state: the button goes once it is on
        awaitMain("the sound on") { manager.soundStateHandler.isState(SoundState.NORMAL) && !sound.isShown }
    }

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Throws if the playlist has no current item.
     */
    private fun current(): PlaylistItem = manager.playlist.getCurrentItem()!!

    /**
     * Waits for a resumed instance of the dialog among the host's children, then returns the first
     * of that type.
     */
    private inline fun <reified T : DialogFragment> dialog(): T {
        awaitMain("the ${T::class.simpleName}") { host.childFragments.any { it is T && it.isResumed } }
        return host.childFragments.filterIsInstance<T>().first()
    }

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id)!!.performClick()
    }

    /** The context menu of the current video, and its row titled [title] clicked. */
    private fun menu(home: VideoFragment, title: Int) {
        // The row is matched on its title text against the string resource; if no row matches,
        // first() throws.
        click(home.requireView(), R.id.video_context_menu)
        views(dialog<VideoActionsContextDialog>().requireView()).filterIsInstance<SimpleMenuItemWidget>()
            .first { it.title.text == activity.getString(title) }.performClick()
    }

    @Test
    fun homeListsTheStubsChannelsAndSelectionsAndPlaysTheFirstItem() {
        val home = home()
        val feed = home.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        awaitMain("the feed's channels and selections", 20_000) {
            val items = (feed.adapter as? DiscoveryListAdapter)?.currentList.orEmpty()
            items.any { it is Channel } && items.any { it is Selections.Item }
        }
        // The position is taken once and must move more than a second past it within runUntil's
        // default wait.
        val position = manager.player.player.currentPosition
        assertTrue("the position advances", runUntil { manager.player.player.currentPosition > position + 1000 })
        screenshot(activity.window.decorView, "home")
    }

    @Test
    fun nextMovesToTheSecondItemAndPreviousBack() {
        val home = home()
        unmute(home)
        val first = current()
        val second = manager.playlist.getItemAt(1)!!
        click(home.requireView(), R.id.skip_next)
        awaitMain("the second item") { manager.playlist.getCurrentIndex() == 1 }
        // The second item is read from the playlist before the click, so the skip lands on it.
        assertEquals(second, current())
        click(home.requireView(), R.id.skip_previous)
        awaitMain("the first item again") { manager.playlist.getCurrentIndex() == 0 }
        // The first item is compared by contentId, not as the same object.
        assertEquals(first.contentId, current().contentId)
    }

    @Test
    fun seekForwardAndBackMoveThePosition() {
        val home = home()
        unmute(home)
        val player = manager.player.player
        // The duration is read before the seek; the forward check allows 2 s short of it.
        val duration = player.duration
        click(home.requireView(), R.id.rewind_right)
        // the stub's stream is six seconds long: forward goes the whole remaining seconds (under 15)
        awaitMain("the seek forward") { player.currentPosition >= duration - 2000 && manager.playlist.getCurrentIndex() == 0 }
        click(home.requireView(), R.id.rewind_left)
        // back by less than 15 s goes to the start
        awaitMain("the seek back") { player.currentPosition < 1500 && manager.playlist.getCurrentIndex() == 0 }
    }

    @Test
    fun fullscreenEntersAndBackLeavesIt() {
        val home = home()
        unmute(home)
        // paused, so that the stub's six-second stream doesn't end in a post-roll, whose ad mode hides the controls
        click(home.requireView(), R.id.pause)
        awaitMain("the pause") { manager.player.isState(PlayerStates.PAUSE) }
        click(home.requireView(), R.id.fullscreen_enter)
        // Fullscreen counts as entered when the flag is set and home's own view is no longer
        // visible.
        awaitMain("fullscreen") { home.isFullscreen && home.requireView().visibility != View.VISIBLE }
        // the video and its controls over the whole window
        val landscape = activity.findViewById<View>(R.id.layout_landscape)!!
        assertTrue("the fullscreen player with its controls", runUntil {
            // Covering the window means its width equals the decor view's width.
            landscape.isShown && landscape.width == activity.window.decorView.width && landscape.findViewById<View>(R.id.controls)!!.isShown
        })
        screenshot(activity.window.decorView, "fullscreen")
        // a Back with the controls shown hides them first; the next leaves fullscreen
        awaitMain("back from fullscreen") {
            // Back is pressed on each poll only while still fullscreen, so the first press that
            // hides the controls is followed by a second one that leaves.
            if (home.isFullscreen) activity.onBackPressed()
            !home.isFullscreen && home.requireView().visibility == View.VISIBLE
        }
        assertTrue("the fullscreen player gone", !landscape.isShown)
        assertTrue("still on home", home.isResumed)
    }

    @Test
    fun theSkipBannerEndsThePreRollAndTheItemPlays() {
        val home = home()
        unmute(home)
        // the second item starts from its beginning, with its pre-roll: 5 s, skippable after 2 s
        click(home.requireView(), R.id.skip_next)
        // The window is scanned again on every call, because the banner appears only once the
        // pre-roll shows.
        val skip = { views(activity.window.decorView).firstOrNull { it.id == R.id.skip_banner && it.isShown } }
        assertTrue("the pre-roll's skip banner", runUntil { manager.advertiseHandler.isState(AdStates.PREROLL) && skip() != null })
        skip()!!.performClick()
        // Checked without waiting: the skip click returns the player to content mode before it
        // returns.
        assertTrue(manager.playerMode.isState(PlayerModes.CONTENT))
        assertTrue("the second item playing", runUntil { manager.playlist.getCurrentIndex() == 1 && manager.player.isState(PlayerStates.PLAY) })
    }

    @Test
    fun pullToRefreshReloadsTheFeed() {
        val home = home()
        val refresher = home.requireView().findViewById<SwipeRefreshLayout>(R.id.refresher)!!
        val server = StubServer.start()
        // Waiting for the first channels request keeps the initial load out of the count taken
        // next.
        awaitMain("the feed's first requests") { server.log.any { it.startsWith("GET /api/v1/channels") } }
        // Only log entries after this index are searched later, so a reload must make a new
        // channels request.
        val before = server.log.size
        swipeDown(refresher)
        assertTrue("the pull starts the spinner", refresher.isRefreshing)
        // The refresher tells its listener as the spinner's move-into-place animation ends, which the
        // real draw pass reports and Robolectric's animation runner doesn't: the screen's listener is
        // told here as the refresher would
        awaitMain("the spinner in place") { refresher.getChildAt(0).animation == null }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresher) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue("the spinner went", !refresher.isRefreshing)
        val asked = runUntil {
            // The log is read under its own lock, so entries the stub adds during the read do not
            // disturb it.
            synchronized(server.log) { server.log.drop(before).any { it.startsWith("GET /api/v1/channels") } }
        }
        assertTrue("the feed asked again; heard ${server.log.drop(before)}", asked)
    }

    private fun swipeDown(view: View) {
        // The gesture runs at the horizontal center of the view.
        val x = view.width / 2f
        val down = SystemClock.uptimeMillis()
        fun event(action: Int, y: Float, t: Long) = MotionEvent.obtain(down, down + t, action, x, y, 0)
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10f, 0))
        (1..20).forEach { view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10f + it * 40f, it * 10L)) }
        // The up event at 220 ms ends the drag at the last move's y.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 810f, 220))
    }

    @Test
    fun qualityDialogFromTheTuneButtonListsTheQualities() {
        val home = home()
        unmute(home)
        // The qualities come from the player's preferences, which must be present here.
        val qualities = manager.player.videoPreferences!!.videoQualityList
        click(home.requireView(), R.id.tune)
        val grid = dialog<VideoQualityDialog>().requireView().findViewById<RecyclerView>(R.id.recycler)!!
        // The list is required to be non-empty, so an empty grid matching an empty list does not
        // pass.
        awaitMain("the qualities") { grid.adapter?.itemCount == qualities.size && qualities.isNotEmpty() }
    }

    @Test
    fun discommendCountsDownThenReachesTheStub() {
        val home = home()
        unmute(home)
        val item = current()
        // an item not yet disliked is offered to be discommended
        assertEquals(activity.getString(R.string.caption_video_block),
            home.requireView().findViewById<TextView>(ViewIds.block_text)!!.text.toString())
        click(home.requireView(), R.id.block)
        val timer = dialog<DiscommendVideoDialog>().requireView().findViewById<TextView>(R.id.timer)!!
        // The dialog counts down before the discommend is sent; seeing "03" shows that the
        // countdown has started.
        awaitMain("the countdown") { timer.text.toString() == "03" }
        val api = koin.get<IChannelApi>()
        // The stub's discommend list is polled through the API for up to 10 s until it holds the
        // current item.
        assertTrue("in the stub's discommends", runUntil(10_000) {
            api.discommends(50, 0).execute().body()!!.getBody()!!.items.any { it.contentId == item.contentId }
        })
        // The dialog closes on its own once the countdown ends.
        awaitMain("the dialog closed") { host.childFragments.none { it is DiscommendVideoDialog } }
    }


    @Test
    fun bookmarkFromTheContextMenuAddsTheItemToTheStubsFavouritesAndTheControlShowsIt() {
        val home = home()
        val item = current()
        // Adding to favourites goes through the context menu row, not through a button on the
        // screen.
        menu(home, R.string.caption_menu_video_add_favorite)
        val api = koin.get<IChannelApi>()
        assertTrue("in the stub's favourites", runUntil {
            api.favorites(50, 0).execute().body()!!.getBody()!!.items.any { it.contentId == item.contentId }
        })
        val bookmark = home.requireView().findViewById<android.widget.ImageView>(R.id.bookmark)!!
        awaitMain("the control's filled bookmark") {
            // Robolectric's shadow reports which resource the drawable was created from, so the
            // check is on the filled bookmark image.
            shadowOf(bookmark.drawable).createdFromResId == DrawableResources.img_bookmark_filled
        }
    }

    @Test
    fun likeThenResetReachTheStub() {
        val home = home()
        val item = current()
        val api = koin.get<IChannelApi>()
        // Each call fetches the item anew from the stub, so the rating read is the server's and
        // not the local copy's.
        fun rating() = api.videoList("${item.contentId}").execute().body()!!.getBody()!!.first().metadata.rating
        click(home.requireView(), R.id.rating_like)
        assertTrue("the like", runUntil { rating() == 5 })
        // The local item's metadata is updated in place to the new rating.
        awaitMain("the like shown") { item.metadata.rating == 5 }
        // A second tap on like resets the rating to 0 rather than keeping it at 5.
        click(home.requireView(), R.id.rating_like)
        assertTrue("the reset", runUntil { rating() == 0 })
    }

    @Test
    fun descriptionShowsTheItemsText() {
        val home = home()
        val item = current()
        menu(home, R.string.caption_menu_video_info)
        val text = dialog<DescriptionDialog>().requireView().findViewById<TextView>(R.id.description)!!
        // The dialog's text must equal the current item's content description.
        awaitMain("the description") { text.text.toString() == item.content.description }
    }

    @Test
    fun reportAProblemOpensTheProblemsList() {
        val home = home()
        menu(home, R.string.caption_menu_video_report_problem)
        // Awaiting the dialog is the whole check: the test fails only if it never opens.
        dialog<ProblemsListDialog>()
    }

    @Test
    fun theScheduleStripAndItsPopupShowTheComingItemsAtTheirStartTimes() {
        val home = home()
        unmute(home)
        // the second item playing: the strip holds the item before it, it, and the coming ones
        click(home.requireView(), R.id.skip_next)
        val strip = home.requireView().findViewById<ScheduleWidget>(R.id.schedule_content)!!
        // The strip's rows are grouped by category, and each category holds its own playlist items
        // with their times.
        fun categories() = strip.scheduleAdapter.currentList.filterIsInstance<CategoryScheduleItem>()
        fun items() = categories().flatMap { it.playlistItems }
        // The strip is awaited until it reflects the second item: index 1, at least one category
        // after the current one, and a CURRENT item equal to the playing one.
        awaitMain("the strip around the second item") {
            manager.playlist.getCurrentIndex() == 1 && categories().any { it.positionState == Playlist.PositionState.AFTER_CURRENT } &&
                items().firstOrNull { it.positionState == Playlist.PositionState.CURRENT }?.playlistItem == current()
        }
        val items = items()
        val playing = items.single { it.positionState == Playlist.PositionState.CURRENT }.timePoints
        // The wall-clock time must fall within the current item's start and end.
        assertTrue("the current item spans now", System.currentTimeMillis() in playing.startTime..playing.endTime)
        // each item lasts its duration, and the next one starts as it ends
        items.forEach { assertEquals(it.playlistItem.metadata.durationInMillis, it.timePoints.endTime - it.timePoints.startTime) }
        // Consecutive items join within a 1000 ms tolerance; the Long values are widened to Double
        // to use the assert with a delta.
        items.zipWithNext { a, b -> assertEquals(a.timePoints.endTime.toDouble(), b.timePoints.startTime.toDouble(), 1000.0) }

        // Times are formatted by the same TimeAdapter as the screen, so the text can be compared
        // exactly.
        val times = TimeAdapter.getInstance(activity)
        // The first category after the current one is the one to check.
        val coming = categories().indexOfFirst { it.positionState == Playlist.PositionState.AFTER_CURRENT }
        val category = categories()[coming]
        // Scrolling binds the card so that its view holder can be found.
        strip.recycler.scrollToPosition(coming)
        awaitMain("the coming category's card") { strip.recycler.findViewHolderForAdapterPosition(coming) != null }
        val card = strip.recycler.findViewHolderForAdapterPosition(coming)!!.itemView
        // A category card shows the start time of its first item.
        assertEquals(times.formatTime(category.playlistItems.first().timePoints.startTime), card.findViewById<TextView>(R.id.time)!!.text.toString())
        // its popup lists the category's items, each at its own start
        card.performLongClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<RecyclerView>(R.id.recycler)!!
        awaitMain("the popup's items") { list.adapter?.itemCount == category.playlistItems.size }
        category.playlistItems.forEachIndexed { i, item ->
            list.scrollToPosition(i)
            awaitMain("the popup's row $i") { list.findViewHolderForAdapterPosition(i) != null }
            assertEquals(times.formatTime(item.timePoints.startTime),
                list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.time)!!.text.toString())
        }
    }

    @Test
    fun playingTheItemOfTheTnsPixelRequestsItsPixelsAndXRayHearsTheStart() {
        home()
        val server = StubServer.start()
        // Counters of the stub's TNS endpoint, keyed by event name.
        val hits = server.api<TnsApi>().hits
        // the stub's first item carries the TNS pixel id
        assertEquals(76, current().content.pixel)
        // Load and start must each be heard exactly once within 20 s.
        assertTrue("the pixel's load and start; heard $hits", runUntil(20_000) { hits["load"]?.get() == 1 && hits["start"]?.get() == 1 })
        assertTrue("the pixel's complete past 80 %; heard $hits", runUntil(30_000) { hits["complete"]?.get() == 1 })
        assertTrue("XRay's video_start", runUntil(30_000) { server.api<XRayCollector>().events().any { it["event_name"].asString == "video_start" } })
        // the next item, without the pixel, plays on without asking for it
        val next = manager.playlist.getItemAt(1)!!
        assertEquals(0, next.content.pixel)
        // The next item must build up over 2 s of watched time, so any stray pixel request from it
        // would have had time to arrive.
        assertTrue("the next item played", runUntil(40_000) { next.watchedTimeAccum > 2000 })
        // The final map checks that no event repeated and that no other event was counted.
        assertEquals(mapOf("load" to 1, "start" to 1, "complete" to 1), hits.mapValues { it.value.get() })
    }

    @Test
    fun thePlaylistGalleryOpensWithItsPages() {
        val home = home()
        val api = koin.get<IChannelApi>()
        val episode = api.videoList("202").execute().body()!!.getBody()!!.first()
        // Switches the current item to episode 202, whose serial has two seasons.
        manager.changeCurrent(episode)
        val gallery = home.requireView().findViewById<PlaylistGalleryWidget>(R.id.playlist_gallery)!!
        // The gallery shows once its indicator holds one entry per season, two here.
        awaitMain("the gallery's pages", 20_000) { gallery.visibility == View.VISIBLE && (gallery.indicator.adapter?.itemCount ?: 0) == 2 }
    }


}
