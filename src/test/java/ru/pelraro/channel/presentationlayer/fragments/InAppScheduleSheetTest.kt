/*
 * Drives MainActivity from its launch through a stub channel starting, then checks the in-app
 * schedule sheet. The test starts the channel through MediaManager and waits for the sheet's
 * ScheduleMixedAdapter to fill. It then lays the RecyclerView out by hand so that view holders
 * exist, compares the first row with the playlist, and clicks a later row to play it. launchMain
 * brings up the activity and its Koin context, and stopMain after each test tears them down.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.schedule.adapters.ScheduleMixedAdapter
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.stopMain

/**
 * The schedule from the start: MainActivity from the launcher intent, a stub channel playing, and
 * MainActivity's in-app sheet (ScheduleMixedAdapter over ScheduleViewModel).
 */
@RunWith(RobolectricTestRunner::class)
class InAppScheduleSheetTest {
    private lateinit var activity: MainActivity
    /**
     * The getter reads the global Koin context on every access, so it sees whatever context
     * launchMain has started.
     */
    private val koin get() = KoinContextHandler.get()

    @After
    fun stop() = stopMain()

    @Test
    fun theInAppSheetListsTheScheduleAfterThePlayingVideoAndARowPlaysItsVideo() {
        activity = launchMain().get()
        val media = koin.get<MediaManager>()
        // Takes the channel named "Наука" from the first page of ten channels. first throws if the
        // stub lists no such channel.
        media.startChannel(koin.get<IChannelApi>().channels(10, 0, null).execute().body()!!.getBody()!!.first { it.name == "Наука" })
        val sheet = activity.inAppPipLayout.recycler
        val adapter = sheet.adapter as ScheduleMixedAdapter
        // More than two items means the sheet holds positions 0 and 2, which are read below.
        awaitMain("the schedule in the sheet") { adapter.itemCount > 2 }
        sheet.visibility = View.VISIBLE
        // The sheet is measured at 1080 px wide with up to 20000 px of height, then laid out. This
        // binds view holders for its rows; without it findViewHolderForAdapterPosition finds none.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        sheet.layout(0, 0, 1080, sheet.measuredHeight)
        val lead = adapter.getItem(0) as ScheduleVideoItem
        // The schedule leads with the entry after the playing video, which is index 1 of the
        // playlist.
        assertEquals(media.playlist.items()[1], lead.video)
        val first = sheet.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(lead.displayTime, first.findViewById<TextView>(R.id.time)!!.text.toString())
        assertEquals(lead.category.title, first.findViewById<TextView>(R.id.category)!!.text.toString())

        // Position 2 must also be a ScheduleVideoItem, or the cast fails.
        val next = adapter.getItem(2) as ScheduleVideoItem
        sheet.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.clicker)!!.performClick()
        // Clicking the row's clicker view should make its video the playlist's current item.
        awaitMain("the chosen video playing") { media.playlist.getCurrentItem() == next.video }
    }
}
