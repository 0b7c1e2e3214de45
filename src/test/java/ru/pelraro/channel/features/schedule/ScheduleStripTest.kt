/*
 * Exercises the schedule strip and its details popup in a plain AppCompatActivity under
 * Robolectric. Setup starts the stub server, app services and Koin, then builds the activity with
 * the app theme. Each test builds its view and runs lay, so the RecyclerViews create view holders
 * at a fixed 1080-pixel width. It then reads holders by adapter position and fires clicks through
 * listeners that record what they receive. Teardown stops Koin and the server.
 */
package ru.pelraro.channel.features.schedule

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import ru.pelraro.channel.R
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.schedule.objects.CategoryScheduleItem
import ru.pelraro.channel.features.schedule.objects.DetailedPlaylistItem
import ru.pelraro.channel.features.schedule.objects.ScheduleItem
import ru.pelraro.channel.features.schedule.presentationlayer.widgets.SchedulePopup
import ru.pelraro.channel.features.schedule.presentationlayer.widgets.ScheduleWidget
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.EfirGuideTest
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * The schedule strip (ScheduleWidget over CategoryScheduleHolder) and its details popup
 * (SchedulePopup over ScheduleDetailsWidget), hosted in a plain AppCompatActivity with the app's
 * theme until home's fragment and MainActivity join the build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EfirGuideTest.App::class)
class ScheduleStripTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built fresh in setup for each test; both tests replace its content view.
     */
    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin { androidContext(app); modules(accountModule, appDefinitions(app)) }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the built activity before setup runs onCreate, so its views inflate
        // with AppTheme's attributes.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    /**
     * Idles the main looper first so posted adapter updates apply, then measures exactly 1080 wide
     * and at most 1920 tall and lays out at the measured height; RecyclerView creates view holders
     * only during layout, so findViewHolderForAdapterPosition depends on this.
     */
    private fun lay(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    @Test
    fun theStripShowsEachCategoryFilledToItsProgressAndALongPressAsksForItsDetails() {
        // Inflated without a parent, then set as the whole content view.
        val widget = activity.layoutInflater.inflate(R.layout.widget_schedule, null) as ScheduleWidget
        activity.setContentView(widget)
        val now = System.currentTimeMillis()
        // a span of 100 hours, so the seconds the test takes move the progress by far less than a level step
        val current = CategoryScheduleItem("Наука", "12:00", Color.BLUE, now - 90_000_000, now + 270_000_000,
            Playlist.PositionState.CURRENT, listOf(0), emptyList())
        // Starts exactly where the current item ends.
        val next = CategoryScheduleItem("Кино", "12:30", Color.RED, now + 270_000_000, now + 280_000_000,
            Playlist.PositionState.AFTER_CURRENT, listOf(1), emptyList())
        // Collects the items passed to onCategoryLongClick; plain clicks are ignored.
        val pressed = mutableListOf<CategoryScheduleItem>()
        widget.listener = object : ScheduleWidget.Listener {
            override fun onCategoryClick(item: CategoryScheduleItem) {}
            override fun onCategoryLongClick(item: CategoryScheduleItem, view: View) { pressed += item }
        }
        // Set before layout, so the first layout binds both categories.
        widget.setCategories(listOf(current, next))
        lay(widget)

        // Position 0 is the current item: 90,000,000 ms of its 360,000,000 ms span have passed, a
        // quarter of the drawable level range 0 to 10,000, so the level is 2500.
        val first = widget.recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Наука", first.findViewById<TextView>(R.id.category)!!.text.toString())
        assertEquals("12:00", first.findViewById<TextView>(R.id.time)!!.text.toString())
        // a quarter of the programme has passed: the category's colour fills a quarter
        assertEquals(2500, first.background.level)
        first.performLongClick()
        // The long click reached the listener once, with the item bound at that position.
        assertEquals(listOf(current), pressed)
    }

    @Test
    fun theDetailsPopupListsTheItemsAndItsMenuAddsTheChosenOneToFavourites() {
        val api = KoinContextHandler.get().get<IChannelApi>()
        // Two videos fetched synchronously from the stub; the !! calls fail the test on an empty
        // body.
        val videos = api.videoList("101,102").execute().body()!!.getBody()!!
        // Built from the app, it gives each video's category for its DetailedPlaylistItem.
        val registry = CategoryRegistry.from(app)
        val now = System.currentTimeMillis()
        // Item i is a one-minute slot starting now + i × 60,000 ms; for i = 1 that runs 60,000 to
        // 120,000 ms ahead and is labelled 11:00. Only the first item is CURRENT.
        val items = videos.mapIndexed { i, video ->
            val state = if (i == 0) Playlist.PositionState.CURRENT else Playlist.PositionState.AFTER_CURRENT
            ScheduleItem("1$i:00", Color.BLUE, now + i * 60_000, now + (i + 1) * 60_000, state,
                DetailedPlaylistItem(video, registry.findCategory(video), now, now + 60_000, state))
        }
        val favourites = mutableListOf<PlaylistItem>()
        // Only onAddToFavorites records anything.
        val popup = SchedulePopup(activity, object : SchedulePopup.ActionListener {
            override fun onItemMenuOpen() {}
            override fun onLike(playlistItem: PlaylistItem) {}
            override fun onAddToFavorites(playlistItem: PlaylistItem) { favourites += playlistItem }
            override fun onItemSelected(playlistItem: PlaylistItem) {}
            override fun onDislike(playlistItem: PlaylistItem) {}
        })
        // An attached view for the popup to anchor to.
        val anchor = View(activity)
        activity.setContentView(anchor)
        popup.show(items, anchor)
        // The popup's content is laid out by hand so its recycler creates holders.
        lay(popup.contentView)

        val recycler = popup.contentView.findViewById<RecyclerView>(R.id.recycler)!!
        // One row per fetched video.
        assertEquals(2, recycler.adapter!!.itemCount)
        val second = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        // Position 1 shows the second video's cached title.
        assertEquals(videos[1].getCachedTitle(), second.findViewById<TextView>(R.id.title)!!.text.toString())
        // Opens the row's PopupMenu, which the shadow keeps as the latest one.
        second.findViewById<View>(R.id.schedule_menu)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu's click listener is called directly with the add_favorites item, as a tap on it
        // would be.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.add_favorites))
        // The chosen row's video, and only it, reached onAddToFavorites.
        assertEquals(listOf(videos[1]), favourites)
    }
}
