/*
 * Drives the app's channel and serial adapters inside a Robolectric activity against the stub
 * server, and asserts the text each bound row shows and the clicks each row reports. Each test
 * builds an adapter with a listener object that stands in for the screen, hosts it in a
 * RecyclerView through host, and feeds it what a Koin-provided view model loads. It then forces
 * measure and layout with layOut, so view holders exist before findViewHolderForAdapterPosition
 * reads them. In the channel test, the listener itself observes the view model's per-channel pages
 * and submits them to a row's gallery, so a gallery only fills once that callback runs on attach.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.SerialViewModel
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.awaitValue
import ru.pelraro.channel.testing.stopMain
import stubs.server.StubServer

/**
 * The channel rows (ChannelAdapter, ChannelHolder, ChannelVideoAdapter) and a serial's episodes
 * (SerialAdapter) over the stub's catalogue, under the app's own Application and view models; the
 * screen's part (feeding each row's gallery the channel's pages, the clock) is played here as the
 * fragments' gallery binder plays it.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelAdaptersTest {
    /**
     * A getter, read at each use, so it returns whichever Koin context is current when the test
     * body runs.
     */
    private val koin get() = KoinContextHandler.get()
    /**
     * Each entry is the channel with the item clicked, or null when the channel's own link was
     * clicked; the first test compares them in click order.
     */
    private val clicks = mutableListOf<Pair<Channel, PlaylistItem?>>()
    /**
     * A fixed clock handed to the adapter through getTime; the start-time assertion below adds an
     * item's relative offset to this value.
     */
    private val clock = MutableLiveData(1_700_000_000_000L)

    @Before
    fun start() {
        StubServer.start()
        // Fails with a null assertion if no provider answers this authority; the client is closed
        // at once, so only its acquisition matters.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
    }

    @After
    fun stop() = stopMain()

    /**
     * Lazy, so the activity is built on first use inside a test; the theme is set before setup so
     * that inflated rows resolve the app's theme attributes.
     */
    private val activity by lazy {
        Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
    }

    /**
     * Attaches the adapter under a linear layout in the given orientation and makes the list the
     * activity's content; no rows are bound until layOut runs a pass.
     */
    private fun host(adapter: RecyclerView.Adapter<*>, orientation: Int = RecyclerView.VERTICAL): RecyclerView {
        return RecyclerView(activity).also {
            it.layoutManager = LinearLayoutManager(activity, orientation, false)
            it.adapter = adapter
            activity.setContentView(it)
        }
    }

    private fun RecyclerView.layOut(): RecyclerView = apply {
        // Width is fixed at 1080 px and height may grow up to 5000 px, so the list takes only the
        // height its rows need and layout uses that measured height; without this pass
        // findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /**
     * Fails with a null assertion if the row at that position is not bound or lacks a TextView
     * with that id.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun channelRowsShowTheStubsChannelsAndEachRowPagesItsVideos() {
        val model = koin.get<ChannelViewModel>()
        // The casts in onGalleryAttached assume that every row item is a Channel and every gallery
        // adapter a StubPagedAdapter; each attach adds a new observeForever subscription.
        val adapter = ChannelAdapter(activity.layoutInflater, object : ChannelAdapter.Listener {
            override fun getTime() = clock
            override fun onGalleryAttached(item: AbstractObject, recyclerView: RecyclerView) {
                model.getChannelItems(item as Channel).observeForever { (recyclerView.adapter as StubPagedAdapter).submitList(it) }
            }
            override fun onGalleryDetached(item: AbstractObject, recyclerView: RecyclerView) = Unit
            override fun onPlaylistItemClick(view: View, channel: Channel, item: PlaylistItem?) { clicks += channel to item }
            override fun onStubClick(view: View, channel: Channel, stub: Stub) = Unit
            override fun onStubClick(view: View, stub: Stub) = Unit
        })
        val rows = host(adapter)
        // Waits until the list holds exactly three channels before submitting it, so the row
        // titles below can be compared by position.
        awaitValue("the channels", model.getListItems()) { it.size == 3 }.also { adapter.submitList(it) }
        rows.layOut()
        assertEquals(listOf("Наука", "Кино", "Детский"), (0..2).map { rows.text(it, R.id.title) })

        // the first row's gallery shows the channel's videos, each with its start time; binding
        // the cells near the end of the first page (10) loads the next one into the row
        val gallery = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.gallery)!!
        // Twenty items is the first page of 10 plus the next page, loaded while the gallery's
        // cells were being bound.
        awaitMain("the channel's two pages") { gallery.adapter!!.itemCount == 20 }
        gallery.layOut()
        val items = (gallery.adapter as StubPagedAdapter).currentList!!.map { it as Channel.Item }
        // Twenty distinct contentIds show that the second page did not repeat the first.
        assertEquals(20, items.map { it.video.contentId }.toSet().size)
        assertEquals(items[1].video.getCachedTitle(), gallery.text(1, R.id.title))
        // The expected text is the clock value plus the item's startOffsetRelative, e.g.
        // 1_700_000_000_000 plus the second item's offset, formatted by the app's TimeAdapter.
        assertEquals(TimeAdapter.getInstance(rows.context).formatTime(clock.value!! + items[1].startOffsetRelative), gallery.text(1, R.id.start))

        // a video reports its own channel; the channel's link reports the channel alone
        gallery.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.link)!!.performClick()
        // Both clicks report the first row's channel, id 11: the video click carries its item and
        // the link click carries null.
        assertEquals(listOf(11L to items[0].video, 11L to null), clicks.map { it.first.id to it.second })
    }

    @Test
    fun serialEpisodesShowWithTheirNumbersAndAnEpisodeClickReportsIt() {
        val model = koin.get<SerialViewModel>()
        val picked = mutableListOf<PlaylistItem>()
        val adapter = SerialAdapter(activity.layoutInflater, object : SerialAdapter.Listener {
            override fun onItemClick(view: View, item: PlaylistItem) { picked += item }
            override fun onStubClick(view: View, stub: Stub) = Unit
        })
        val episodes = host(adapter, RecyclerView.HORIZONTAL)
        // Waits until the loadable for 900 holds a value; the serial it yields then drives the
        // paged episode list.
        val serial = awaitValue("the serial", model.getLoadable(900)) { it.value != null }.value!!
        // The observer is never removed, so every new paged list the LiveData emits goes straight
        // to the adapter.
        model.getPagedItems(serial).observeForever(adapter::submitList)
        awaitMain("the episodes") { adapter.itemCount == 3 }
        episodes.layOut()
        val items = adapter.currentList!!.map { it as PlaylistItem }
        // Each row's number text must match its item's episodeNumber, in list order.
        assertEquals(items.map { it.episodeNumber.toString() }, (0..2).map { episodes.text(it, R.id.number) })
        assertEquals(items.map { it.getCachedTitle() }, (0..2).map { episodes.text(it, R.id.title) })
        episodes.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Clicking the third row reports contentId 203 and nothing else.
        assertEquals(listOf(203L), picked.map { it.contentId })
    }
}
