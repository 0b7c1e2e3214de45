/*
 * Runs the view models of the channel, serial, category and playlist-gallery screens against the
 * stub server, inside a Robolectric Application whose system services come from
 * SystemServiceLocator. Before each test, start() brings up the stub, then the app services, then
 * a Koin graph built from the app's modules plus definitions made inline. stop() takes these down
 * in reverse order. The tests read results from LiveData through awaitValue, most of them from
 * MediaManager's playlist data, so one view model's action is checked in the shared playlist.
 */
package ru.pelraro.channel.presentationlayer

import ru.pelraro.channel.testing.awaitValue
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager
import ru.pelraro.channel.businesslayer.managers.ShareManager
import ru.pelraro.channel.businesslayer.providers.CategoryProvider
import ru.pelraro.channel.businesslayer.providers.DiscoveryProvider
import ru.pelraro.channel.businesslayer.providers.SeriesListProvider
import ru.pelraro.channel.features.beggar.getBeggarModule
import ru.pelraro.channel.modules.dataStore
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.presentationlayer.models.ChannelVideoModel
import ru.pelraro.channel.presentationlayer.models.PseudoCategoryViewModel
import ru.pelraro.channel.presentationlayer.models.SeasonViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.SystemServiceLocator
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.providers.SerialFactory
import ru.pelraro.channel.businesslayer.providers.SerialItemProvider
import ru.pelraro.channel.businesslayer.providers.SeriesProvider
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.features.channel.indexModule as channelModule
import ru.pelraro.channel.features.playlist_gallery.getPlaylistGalleryModule
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.model.PlaylistGalleryViewModel
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.miscModule
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.SerialViewModel
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.playerDefinitions
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * The channel, serial and playlist-gallery screens' view models against the stub, through the
 * app's modules (features/channel, playlist_gallery, misc, account); the definitions of Index.kt
 * and handheldModule, not in the build yet, are made here as those modules make them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ChannelScreensTest.App::class)
class ChannelScreensTest {
    /** Android's plain Application serving the app's system services as its Application does. */
    class App : android.app.Application() {
        /**
         * Created on the first getSystemService call and reused for every later one.
         */
        private val locator by lazy { SystemServiceLocator() }
        /**
         * A null from the locator falls back to the platform service, so names the locator does
         * not resolve still work.
         */
        override fun getSystemService(name: String): Any? = locator.resolveSystemService(name) ?: super.getSystemService(name)
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The getter resolves the global context on every read, so each test uses the graph its own
     * start() built rather than one kept from an earlier test.
     */
    private val koin get() = KoinContextHandler.get()
    private val manager get() = koin.get<MediaManager>()

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            // appDefinitions and playerDefinitions are built from this test's Application. The
            // inline module supplies the definitions that the listed modules resolve with get().
            modules(accountModule, advertiseModule, miscModule, channelModule, getPlaylistGalleryModule(), appDefinitions(app), playerDefinitions(), module {
                factory { createOkHttpBuilder() }
                factory { createGson() }
                // The SeasonInfo comes from the parameters passed at resolution time; the other
                // three arguments come from the graph.
                factory { (info: SeasonInfo) -> SerialItemProvider(get(), get(), info, get()) }
                factory { SerialFactory() }
                factory { SeriesProvider(get(), get(), get()) }
                viewModel { SerialViewModel() }
                viewModel { ChannelVideoModel() }
                // These three are single, so every injector shares one instance within a test. The
                // providers around them are factories and are made anew on each get.
                single { IdleTimeoutManager() }
                single { ShareManager() }
                single { SeriesListProvider(get(), get()) }
                factory { DiscoveryProvider(get(), get(), get(), get()) }
                // The category provider keeps its data in a store under the "/categories" key.
                factory { CategoryProvider(get(), get(), dataStore(get(), "/categories")) }
            }, getBeggarModule)
        }
    }

    @After
    fun stop() {
        // The player is released while Koin still runs, because the manager getter resolves
        // through Koin and would fail after stopKoin.
        manager.player.player.release()
        stopKoin()
        StubServer.stop()
    }

    /**
     * Fetches synchronously with execute() on the calling thread and takes the first item of the
     * returned list. A missing body or an empty list throws.
     */
    private fun video(id: Long): PlaylistItem =
        koin.get<IChannelApi>().videoList(id.toString()).execute().body()!!.getBody()!!.first()

    @Test
    fun channelVideosPagePastTheFirstPageAndTheEndIsTold() {
        // The listener adds the size of each onItemsLoaded call, so `loaded` records how many
        // calls there were and how many items each one carried.
        val model = koin.get<ChannelViewModel>()
        val loaded = mutableListOf<Int>()
        model.bindSource(object : ChannelViewModel.ChannelItemsListener {
            override fun onItemsLoaded(channel: Channel, items: MutableList<Channel.Item>) { loaded += items.size }
        })
        val channel = awaitValue("the channel", model.getChannelById("11")) { it.value != null }.value!!
        // The first page holds 10 items; loadAround(9) touches its last one, and this makes the
        // paged list fetch the next page.
        awaitValue("the first page", model.getChannelItems(channel)) { it.size == 10 }.loadAround(9)
        val all = awaitValue("the second page", model.getChannelItems(channel)) { it.size == 20 }
        // A set of the 20 ids with size 20 shows that the two pages repeat no video.
        assertEquals(20, all.map { (it as Channel.Item).video.contentId }.toSet().size)
        // the same provider answers for the channel until the list reloads
        assertSame(all, model.getChannelItems(channel).value)
        // Touching item 19 asks past the second page. With 22 videos the source then runs out, and
        // the listener must have been told exactly once, with all 22.
        all.loadAround(19)
        awaitValue("the end", model.getChannelItems(channel)) { loaded == listOf(22) }
    }

    /** The model's first playlist (the home feed's, as when a screen opens from home) has loaded. */
    private fun <T> opened(model: T): T = model.also {
        // Waiting for the home feed's playlist first means that later waits on the same LiveData
        // see the model's change, not the initial load.
        awaitValue("the first playlist", manager.getPlaylistData()) { !it.isLoading && !it.isEmpty }
    }

    private fun ids(playlist: Playlist) = playlist.getItems().map { it.contentId }

    @Test
    fun channelPlaysFromItsGridAtThePickedVideo() {
        val model = opened(koin.get<ChannelVideoModel>())
        val channels = koin.get<ChannelViewModel>()
        val channel = awaitValue("the channel", channels.getChannelById("12")) { it.value != null }.value!!
        // Needs more than three items so that index 2 exists for the pick below.
        val grid = awaitValue("the grid", channels.getChannelItems(channel)) { it.size > 3 }.map { it as Channel.Item }
        model.startPlayback(channel, grid, grid[2].video)
        // The whole grid, in its order, becomes the playlist, and the current item is the picked
        // third one.
        val playlist = awaitValue("the channel's playlist", manager.getPlaylistData()) { ids(it) == grid.map { i -> i.video.contentId } }
        assertEquals(grid[2].video, playlist.getCurrentItem())
        // A predicate that is always true takes the first value the LiveData holds.
        assertEquals(channel, awaitValue("the channel", model.currentChannel) { true })
    }

    @Test
    fun categoryListsItsVideosFromThePickedOneOn() {
        val model = opened(koin.get<PseudoCategoryViewModel>())
        // getCategories is a suspend call, so it is run blocking. The category is found by its
        // name.
        val category = runBlocking { koin.get<CategoryProvider>().getCategories() }.first { it.name == "Документальное" }
        model.selectCategory(category, video(103))
        // The wait goes on past the loading state until more than one id is present, so the
        // category's own videos have arrived after the picked 103.
        val playlist = awaitValue("the category's videos", manager.getPlaylistData()) { !it.isLoading && ids(it).size > 1 }
        assertEquals(103L, ids(playlist).first())
        // then only the category's (tag 1) videos: no film, kids' video or episode of the other tags
        assertTrue(ids(playlist).drop(1).none { it in listOf(103L, 104L, 201L, 202L, 203L) })
        awaitValue("the category", model.pseudoCategoryLiveData) { it == category }
    }

    @Test
    fun serialPlaysItsEpisodesSeasonAfterSeasonAndAPickedEpisodePlays() {
        val model = opened(koin.get<SeasonViewModel>())
        val serial = awaitValue("the serial", koin.get<SerialViewModel>().getLoadable(900)) { it.value != null }.value!!
        // The second argument is the id of the episode to start from; the season's other episodes
        // keep their places around it.
        model.selectSeason(serial, 202)
        // The playlist keeps the season order 201, 202, 203 while the current item is 202, not the
        // first.
        val playlist = awaitValue("the episodes", manager.getPlaylistData()) { ids(it).take(3) == listOf(201L, 202L, 203L) }
        assertEquals(202L, playlist.getCurrentItem()!!.contentId)
        model.selectVideo(playlist.getItems()[2])
        // This is read without waiting, so selectVideo must set the current item on the playlist
        // data before it returns.
        assertEquals(203L, manager.getPlaylistData().value!!.getCurrentItem()!!.contentId)
    }

    @Test
    fun serialEpisodesPageThroughItsSeasons() {
        val model = koin.get<SerialViewModel>()
        val serial = awaitValue("the serial", model.getLoadable(900)) { it.value != null }.value!!
        // Paging over the serial gives all three episodes across both seasons in order.
        val episodes = awaitValue("the episodes", model.getPagedItems(serial)) { it.size == 3 }
        assertEquals(listOf(201L, 202L, 203L), episodes.map { (it as PlaylistItem).contentId })
    }

    @Test
    fun playlistGalleryShowsAnEpisodesSeasonsAsPagesAndKeepsThemForTheSameSerial() {
        val model = koin.get<PlaylistGalleryViewModel>()
        model.playItem(video(202))
        val gallery = awaitValue("the pages", model.galleryDataLiveData) { !it.isEmpty }
        // Season 1 becomes a page of [201, 202] and season 2 a page of [203].
        assertEquals(listOf(listOf(201L, 202L), listOf(203L)), gallery.pages!!.map { page -> page.elements.map { it.videoId } })
        // a serial's pages are titled by season
        assertEquals(listOf("1 сезон", "2 сезон"), gallery.pages!!.map { it.title })
        val items = awaitValue("the episodes", model.pagedItemsLiveData) { list -> list.size == 3 && list.none { it == null } }
        assertEquals(listOf(201L, 202L, 203L), items.map { it.contentId })
        // In the flat list [201, 202, 203], 202 sits at 1. The second page is page 1, and its
        // first item is at flat position 2 because page 0 holds two items. Flat position 2 maps
        // back to page 1.
        assertEquals(1, model.indexOfItem(video(202)))
        val second = gallery.pages!![1]
        assertEquals(1, model.indexOfPage(second))
        assertEquals(2, model.itemPositionOf(second))
        assertEquals(1, model.pageIndexOf(2))

        // another episode of the same serial keeps the loaded pages
        model.playItem(video(203))
        // Idling the main looper lets any posted update land before the sameness checks.
        shadowOf(Looper.getMainLooper()).idle()
        // assertSame checks that the pages and items are the same instances, not rebuilt, for
        // another episode of the same serial.
        assertSame(gallery, model.galleryDataLiveData.value)
        assertSame(items, model.pagedItemsLiveData.value)
        // a film has no gallery
        model.playItem(video(101))
        // Video 101 has no serial, so the paged items empty out.
        awaitValue("no episodes", model.pagedItemsLiveData) { it.isEmpty() }
    }
}
