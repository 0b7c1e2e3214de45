package ru.pelraro.channel.presentationlayer

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import androidx.lifecycle.LiveData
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
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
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
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.SerialViewModel
import ru.pelraro.channel.testing.appDefinitions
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
        private val locator by lazy { SystemServiceLocator() }
        override fun getSystemService(name: String): Any? = locator.resolveSystemService(name) ?: super.getSystemService(name)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val koin get() = KoinContextHandler.get()

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, advertiseModule, miscModule, channelModule, getPlaylistGalleryModule(), appDefinitions(app), module {
                factory { createOkHttpBuilder() }
                factory { createGson() }
                factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
                factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
                factory { VideoAdvertiseHandler(get(), get()) }
                single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
                factory { (info: SeasonInfo) -> SerialItemProvider(get(), get(), info, get()) }
                factory { SerialFactory() }
                factory { SeriesProvider(get(), get(), get()) }
                viewModel { SerialViewModel() }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    private fun <T> await(what: String, data: LiveData<T>, condition: (T) -> Boolean): T {
        data.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { if (condition(it)) return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: ${data.value}")
            Thread.sleep(20)
        }
    }

    private fun video(id: Long): PlaylistItem =
        koin.get<IChannelApi>().videoList(id.toString()).execute().body()!!.getBody()!!.first()

    @Test
    fun channelVideosPagePastTheFirstPageAndTheEndIsTold() {
        val model = koin.get<ChannelViewModel>()
        val loaded = mutableListOf<Int>()
        model.bindSource(object : ChannelViewModel.ChannelItemsListener {
            override fun onItemsLoaded(channel: Channel, items: MutableList<Channel.Item>) { loaded += items.size }
        })
        val channel = await("the channel", model.getChannelById("11")) { it.value != null }.value!!
        await("the first page", model.getChannelItems(channel)) { it.size == 10 }.loadAround(9)
        val all = await("the second page", model.getChannelItems(channel)) { it.size == 12 }
        assertEquals(12, all.map { (it as Channel.Item).video.contentId }.toSet().size)
        // the same provider answers for the channel until the list reloads
        assertSame(all, model.getChannelItems(channel).value)
        await("the end", model.getChannelItems(channel)) { loaded == listOf(12) }
    }

    @Test
    fun serialEpisodesPageThroughItsSeasons() {
        val model = koin.get<SerialViewModel>()
        val serial = await("the serial", model.getLoadable(900)) { it.value != null }.value!!
        val episodes = await("the episodes", model.getPagedItems(serial)) { it.size == 3 }
        assertEquals(listOf(201L, 202L, 203L), episodes.map { (it as PlaylistItem).contentId })
    }

    @Test
    fun playlistGalleryShowsAnEpisodesSeasonsAsPagesAndKeepsThemForTheSameSerial() {
        val model = koin.get<PlaylistGalleryViewModel>()
        model.playItem(video(202))
        val gallery = await("the pages", model.galleryDataLiveData) { !it.isEmpty }
        assertEquals(listOf(listOf(201L, 202L), listOf(203L)), gallery.pages!!.map { page -> page.elements.map { it.videoId } })
        val items = await("the episodes", model.pagedItemsLiveData) { list -> list.size == 3 && list.none { it == null } }
        assertEquals(listOf(201L, 202L, 203L), items.map { it.contentId })
        assertEquals(1, model.indexOfItem(video(202)))
        val second = gallery.pages!![1]
        assertEquals(1, model.indexOfPage(second))
        assertEquals(2, model.itemPositionOf(second))
        assertEquals(1, model.pageIndexOf(2))

        // another episode of the same serial keeps the loaded pages
        model.playItem(video(203))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(gallery, model.galleryDataLiveData.value)
        assertSame(items, model.pagedItemsLiveData.value)
        // a film has no gallery
        model.playItem(video(101))
        await("no episodes", model.pagedItemsLiveData) { it.isEmpty() }
    }
}
