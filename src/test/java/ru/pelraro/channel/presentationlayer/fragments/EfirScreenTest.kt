/*
 * End-to-end Robolectric tests of the live-TV guide and home's schedule strip, run against the
 * stub server on a signed-in launch. home() launches to home and sets the activity and host fields
 * that the other helpers read. Each test therefore begins with home() or with guide(), which goes
 * on from home through the feed's live-TV row. Nested recycler views are measured and laid out by
 * hand so their view holders exist before they are read or clicked, and the waits run the clock
 * through await(). The tests check the programmes shown per day, which player a channel plays in,
 * a programme's air dates and calendar reminder, the strip's popup bookmark and a tablet favourite
 * reaching the stub.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.CalendarContract
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.EfirManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.schedule.presentationlayer.widgets.ScheduleWidget
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.objects.EfirSelection
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.adapters.DiscoveryListAdapter
import ru.pelraro.channel.presentationlayer.adapters.EfirChannelsAdapter
import ru.pelraro.channel.presentationlayer.adapters.FavoriteChannelAdapter
import ru.pelraro.channel.presentationlayer.dialogs.ProgramInfoDialogBottom
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.navHost
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot

/**
 * The live-TV guide and the schedule from the start: a signed-in viewer's launch to
 * home, then the guide from the feed's live-TV row, or home's schedule strip, driven through their
 * own views.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EfirScreenTest {
    private lateinit var activity: MainActivity
    private lateinit var host: HostFragment
    /**
     * A getter, so each use finds the Koin context current at that moment.
     */
    private val koin get() = KoinContextHandler.get()

    @After
    fun stop() = stopMain()

    /** Waits with the clock running (the player, its ad break and the guide follow it). */
    private fun await(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) =
        assertTrue("timed out waiting for $what", runUntil(timeoutMs) { condition() })

    /** From the launcher intent, signed in, to home with its first item playing. */
    private fun home(): VideoFragment {
        activity = launchHome().get()
        // The activity's navigation host, cast to the app's HostFragment, whose child fragments
        // the helpers search.
        host = navHost(activity) as HostFragment
        return host.childFragments.filterIsInstance<VideoFragment>().first()
    }

    /** Home's live-TV row opens the guide; it waits for the stub's TV channels with their programmes. */
    private fun guide(): EfirFragment {
        val feed = home().requireView().findViewById<RecyclerView>(R.id.recycler)!!
        // Read afresh on each call, and empty while the feed's adapter is not yet a
        // DiscoveryListAdapter.
        val rows = { (feed.adapter as? DiscoveryListAdapter)?.currentList.orEmpty() }
        await("the feed's live-TV row") { rows().any { it is EfirSelection } }
        val position = rows().indexOfFirst { it is EfirSelection }
        // The row may be off screen; scrolling and then waiting for its view holder ensures it is
        // laid out before the click.
        feed.scrollToPosition(position)
        await("the live-TV row shown") { feed.findViewHolderForAdapterPosition(position) != null }
        feed.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.title)!!.performClick()
        await("the guide") { host.childFragments.any { it is EfirFragment && it.isResumed } }
        val guide = host.childFragments.filterIsInstance<EfirFragment>().first()
        // Ready only when both stub channels are listed and each has its programmes.
        await("the channels' programmes") { stubChannels(guide).size == 2 && stubChannels(guide).all { it.programs.isNotEmpty() } }
        return guide
    }

    private fun channels(guide: EfirFragment) = guide.requireView().findViewById<RecyclerView>(R.id.recycler_channels)!!

    /**
     * Drops the bySmotri channels, leaving those the tests take as the stub's.
     */
    private fun stubChannels(guide: EfirFragment) =
        (channels(guide).adapter as EfirChannelsAdapter).currentList.filterIsInstance<EfirChannel>().filter { !it.bySmotri }

    /** The row of [channel], scrolled to and laid out, with its programme list laid out. */
    private fun row(guide: EfirFragment, channel: EfirChannel): View {
        val recycler = channels(guide)
        val position = (recycler.adapter as EfirChannelsAdapter).currentList.indexOf(channel)
        recycler.scrollToPosition(position)
        await("row $position") { recycler.findViewHolderForAdapterPosition(position) != null }
        val row = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        val programmes = row.findViewById<RecyclerView>(R.id.recycler_programs)!!
        // The row may not be measured yet, so the width is at least 600 px (a width of 0 gives
        // 600) and the height is capped at 5000; the layout that follows creates the programme
        // view holders callers read.
        programmes.measure(View.MeasureSpec.makeMeasureSpec(row.width.coerceAtLeast(600), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        programmes.layout(0, 0, programmes.measuredWidth, programmes.measuredHeight)
        return row
    }

    /**
     * An overlap test, not containment: a programme from 23:00 to 01:00 ends after the second
     * day's start and starts before the first day's end, so it counts for both days.
     */
    private fun inDay(program: EfirChannel.Program, day: EfirDate) =
        program.stopTs > day.startDayTime && program.startTs < day.endDayTime

    /** The first programme row of [channel], as the guide shows it. */
    private fun firstProgramme(guide: EfirFragment, channel: EfirChannel): String {
        // Position 0 of the programme list that row() has laid out.
        val first = row(guide, channel).findViewById<RecyclerView>(R.id.recycler_programs)!!.findViewHolderForAdapterPosition(0)!!.itemView
        return first.findViewById<TextView>(R.id.title)!!.text.toString()
    }

    @Test
    fun theGuideShowsTodaysProgrammesAndChoosingTomorrowShowsTomorrows() {
        val guide = guide()
        // The guide's dates in order; the spinner below is selected by an index into this list.
        val dates = koin.get<EfirManager>().getDates().value!!
        val today = dates.first { it.isToday }
        val channels = stubChannels(guide)
        assertEquals(listOf("Первый научный", "Кинопоказ"), channels.map { it.name })
        channels.forEach { channel ->
            assertTrue(channel.programs.all { inDay(it, today) })
            // Today's first programme must be the one on air.
            assertTrue("${channel.name} is on air now", channel.programs.first().isLive)
        }
        assertEquals(channels[0].programs[0].name, firstProgramme(guide, channels[0]))
        screenshot(activity.window.decorView, "efir")

        // The date after today; today must not be the last one listed.
        val tomorrow = dates[dates.indexOf(today) + 1]
        guide.requireView().findViewById<Spinner>(R.id.date_spinner)!!.setSelection(dates.indexOf(tomorrow))
        await("tomorrow's programmes") {
            // Waits until both reloaded lists hold only programmes that overlap tomorrow.
            stubChannels(guide).let { c -> c.size == 2 && c.all { it.programs.isNotEmpty() && it.programs.all { p -> inDay(p, tomorrow) } } }
        }
        val channel = stubChannels(guide)[1]
        assertEquals(channel.programs[0].name, firstProgramme(guide, channel))
    }

    @Test
    fun aChannelsRowPlaysItsWebPlayerAndTheAppsOwnChannelTheNativePlayer() {
        val guide = guide()
        val view = guide.requireView()
        val web = view.findViewById<WebView>(R.id.web_view)!!
        // The native player's container; it and the web view swap visibility as channels change.
        val native = view.findViewById<View>(R.id.container)!!
        val list = (channels(guide).adapter as EfirChannelsAdapter).currentList
        fun play(channel: EfirChannel) = row(guide, channel).findViewById<View>(R.id.item)!!.performClick()
        val channel = stubChannels(guide)[0]
        play(channel)
        assertEquals(channel.playerUrl, shadowOf(web).lastLoadedUrl)
        // A stub channel plays in the web view, while the native container stays INVISIBLE.
        assertTrue(web.visibility == View.VISIBLE && native.visibility == View.INVISIBLE)
        play(list.filterIsInstance<EfirChannel>().first { it.bySmotri })
        // Playing a bySmotri channel blanks the web page and shows the native container instead.
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        assertTrue(web.visibility != View.VISIBLE && native.visibility == View.VISIBLE)
    }

    @Test
    fun aProgrammeOpensItsInfoWithItsAirDatesAndTheReminderOpensTheCalendar() {
        val guide = guide()
        val app = RuntimeEnvironment.getApplication()
        val calendar = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
        // Robolectric's package manager starts with no calendar app, so one is registered for the
        // calendar insert intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(calendar, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "calendar"; name = "calendar.Insert" }
        })
        val channel = stubChannels(guide)[0]
        val programme = channel.programs[1]
        val item = row(guide, channel).findViewById<RecyclerView>(R.id.recycler_programs)!!.findViewHolderForAdapterPosition(1)!!.itemView
        item.findViewById<View>(R.id.item)!!.performClick()
        await("the programme's info") { host.childFragments.any { it is ProgramInfoDialogBottom && it.isResumed } }
        val info = host.childFragments.filterIsInstance<ProgramInfoDialogBottom>().first().requireView()
        assertEquals(programme.name, info.findViewById<TextView>(R.id.title)!!.text.toString())
        val dates = info.findViewById<RecyclerView>(R.id.recycler)!!
        // Measured and laid out by hand so the dates' view holders exist.
        dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        dates.layout(0, 0, 1080, 400)
        // only the programme's own air dates: its daily repeats
        val own = programme.getFeatureDates()
        // getTime() is in milliseconds and startTs in seconds; each date must lie a whole number
        // of days from the programme's start. For example, startTs 1000 and a date at 87,400,000
        // ms give 86,400 s, remainder 0.
        assertTrue(own.isNotEmpty() && own.all { (it.time / 1000 - programme.startTs) % 86_400 == 0L })
        // The dialog lists exactly those dates.
        assertEquals(own.size, dates.adapter!!.itemCount)
        dates.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.confirm_button)!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, started.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, started.data)
        // The reminder opens the calendar's insert screen with the programme's name in the title.
        assertTrue(started.getStringExtra(CalendarContract.Events.TITLE)!!.contains(programme.name))
    }

    @Test
    fun homesScheduleStripListsTheCurrentProgrammesAndThePopupsBookmarkReachesTheStub() {
        val home = home()
        val manager = koin.get<MediaManager>()
        val strip = home.requireView().findViewById<ScheduleWidget>(R.id.schedule_content)!!
        // Waits for the strip to have rows before laying it out.
        await("the strip's categories") { (strip.recycler.adapter?.itemCount ?: 0) > 0 }
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        strip.layout(0, 0, 1080, strip.measuredHeight)
        // The item now playing; the strip's first row must show its category.
        val current = manager.playlist.getCurrentItem()!!
        val first = strip.recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(CategoryRegistry.from(activity).findCategory(current).title, first.findViewById<TextView>(R.id.category)!!.text.toString())
        // a category the app knows, not the fallback
        assertNotEquals(activity.getString(R.string.category_other), first.findViewById<TextView>(R.id.category)!!.text.toString())

        first.performLongClick()
        // The long click opens a popup window, found through the application's shadow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        popup.contentView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        popup.contentView.layout(0, 0, 1080, popup.contentView.measuredHeight)
        val details = popup.contentView.findViewById<RecyclerView>(R.id.recycler)!!
        val row = details.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(current.getCachedTitle(), row.findViewById<TextView>(R.id.title)!!.text.toString())
        row.findViewById<View>(R.id.schedule_menu)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's click listener with the bookmark item, as a tap on it would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.add_favorites))
        val api = koin.get<IChannelApi>()
        // Polls the stub's first 50 favourites until the current item's contentId appears.
        assertTrue("in the stub's favourites", runUntil {
            api.favorites(50, 0).execute().body()!!.getBody()!!.items.any { it.contentId == current.contentId }
        })
    }

    /**
     * The qualifiers select a 600 dp wide tablet configuration, under which this test reads the
     * guide's favourites list.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    fun onATabletAChannelMarkedFavouriteJoinsTheFavouritesAndTheStub() {
        val guide = guide()
        val channel = stubChannels(guide)[0]
        row(guide, channel).findViewById<View>(R.id.favorite)!!.performClick()
        val favourites = guide.requireView().findViewById<RecyclerView>(R.id.recycler_favorites_channels)!!
        await("the channel in the guide's favourites") {
            (favourites.adapter as FavoriteChannelAdapter).currentList.any { it is EfirChannel && it.id == channel.id }
        }
        val api = koin.get<IChannelApi>()
        // The stub's own channel list must mark the channel as a favourite too.
        await("the channel a favourite at the stub") { api.tvChannels().execute().body()!!.getBody()!!.first { it.id == channel.id }.isFavorite }
    }
}
