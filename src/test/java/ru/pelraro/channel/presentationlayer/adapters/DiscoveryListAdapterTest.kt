/*
 * Checks that the home feed adapter gives each item that VideoViewModel loads from the stub its
 * own row, and that a selection's gallery lists and reports its videos. The test waits until the
 * paged list contains some Selections.Item, submits it, then measures and lays out the feed so
 * that every row is bound at once. It builds an expected label for each item by its type and
 * compares these labels with what each row shows. It then clicks the first video of the first
 * selection and checks the single pick that the screen listener recorded.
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pelraro.channel.R
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirSelection
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.models.VideoViewModel
import ru.pelraro.channel.testing.awaitValue
import ru.pelraro.channel.testing.stopMain
import stubs.server.StubServer

/**
 * The home feed (DiscoveryListAdapter and its rows) over what the app's VideoViewModel loads from
 * the stub, under the app's own Application: each item gets its row, and a selection's gallery
 * shows its videos and reports the one picked.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoveryListAdapterTest {
    /**
     * Each pick is the selection's title paired with the video's contentId, or with null when the
     * click came without a video.
     */
    private val picked = mutableListOf<Pair<String, Long?>>()

    @Before
    fun start() {
        StubServer.start()
        // Fails with a null assertion if no provider answers this authority; the client is closed
        // at once, so only its acquisition matters.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
    }

    @After
    fun stop() = stopMain()

    /** The screen's side; only the picks matter here. */
    private val screen = object : DiscoveryListAdapter.Listener {
        // Returns a new LiveData fixed at zero on every call.
        override fun getTime() = MutableLiveData(0L)
        override fun onGalleryAttached(item: AbstractObject, recyclerView: RecyclerView) = Unit
        override fun onGalleryDetached(item: AbstractObject, recyclerView: RecyclerView) = Unit
        override fun onPlaylistItemClick(view: View, channel: Channel, item: PlaylistItem?) = Unit
        override fun onStubClick(view: View, channel: Channel, stub: Stub) = Unit
        override fun onStubClick(view: View, stub: Stub) = Unit
        // The only callback that records anything; every other override ignores its call.
        override fun onVideoClick(view: View, selection: Selections.Item, video: PlaylistItem?) { picked += selection.title to video?.contentId }
        override fun onStubClick(view: View, selection: Selections.Item, stub: Stub) = Unit
        override fun onVideoClick(view: View, seasonInfo: SeasonInfo, video: PlaylistItem?) = Unit
        override fun onStubClick(view: View, seasonInfo: SeasonInfo, stub: Stub) = Unit
        override fun onBannerClick(view: View, banner: AuthBanner) = Unit
        override fun onBannerClick(view: View, banner: TinderBanner) = Unit
        override fun onItemClick(item: Selections.Item, view: View) = Unit
        override fun onMoreClick() = Unit
        override fun onChannelClick(channel: EfirChannel) = Unit
    }

    @Test
    fun theFeedShowsTheStubsLiveChannelsChannelsAndSelectionsAndASelectionsVideoIsPicked() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val adapter = DiscoveryListAdapter(activity.layoutInflater, screen)
        val feed = RecyclerView(activity).also {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
            activity.setContentView(it)
        }
        val model = KoinContextHandler.get().get<VideoViewModel>()
        // Waits only until some Selections.Item is present, so the assertions cover whatever the
        // feed holds at that moment.
        val items = awaitValue("the feed", model.pagedItems) { it.any { item -> item is Selections.Item } }
        adapter.submitList(items)
        // The 20000 px AT_MOST height lets the whole feed lay out in one pass; a row beyond that
        // height would stay unbound and row() would fail on it.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        feed.layout(0, 0, 1080, feed.measuredHeight)

        // every item in its row: live channels, channels and selections by their titles, banners by their card
        fun row(position: Int) = feed.findViewHolderForAdapterPosition(position)!!.itemView
        // A row with a title view gives its text; a row without one gives "card" if it has a card
        // view and "?" otherwise, so an unrecognised row shows up as a mismatch.
        val shown = items.indices.map { row(it).findViewById<TextView>(R.id.title)?.text?.toString() ?: if (row(it).findViewById<View>(R.id.card) != null) "card" else "?" }
        // The expected label for each item type: the live-TV row shows the efir_tv string instead
        // of a name from the data, and any other type yields an "unexpected" entry that fails the
        // comparison.
        val served = items.map {
            when (it) {
                is EfirSelection -> activity.getString(R.string.efir_tv)
                is Channel -> it.name
                is Selections.Item -> it.title
                is AuthBanner, is TinderBanner -> "card"
                else -> "unexpected $it"
            }
        }
        assertEquals(served, shown)
        // Beyond matching rows, the feed must include these two named channels.
        assertTrue(items.filterIsInstance<Channel>().map { it.name }.containsAll(listOf("Наука", "Кино")))

        // the first selection's gallery holds its videos; picking one reports it with its selection
        val position = items.indexOfFirst { it is Selections.Item }
        val selection = items[position] as Selections.Item
        val gallery = row(position).findViewById<RecyclerView>(R.id.gallery)!!
        // The gallery's item count must equal the size of the selection's content list.
        assertEquals(selection.content.size, gallery.adapter!!.itemCount)
        val first = gallery.findViewHolderForAdapterPosition(0)!!.itemView
        // The cast assumes that the selection's first entry is a PlaylistItem and not a stub.
        assertEquals((selection.content[0] as PlaylistItem).getCachedTitle(), first.findViewById<TextView>(R.id.title)!!.text.toString())
        first.performClick()
        // Exactly one pick, made of the selection's title and the first video's contentId.
        assertEquals(listOf(selection.title to (selection.content[0] as PlaylistItem).contentId), picked)
    }
}
