/*
 * Runs VideoViewModel end to end against the stub server. start() boots the stub server, the app
 * services, HostDecoders and a Koin context, and starts TrackManager. It then creates the model
 * and calls start(null) so the home playlist begins to load. stop() pauses the model, releases the
 * player and tears down Koin and the server, in that order. The tests wait for playback with
 * runUntil and call the model's skip, bookmark, rating and discommend methods. Each change is
 * confirmed by asking the server through IChannelApi rather than trusting the model's state.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.ShareManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.businesslayer.providers.CategoryProvider
import ru.pelraro.channel.businesslayer.providers.DiscoveryProvider
import ru.pelraro.channel.businesslayer.providers.SeriesListProvider
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.features.beggar.managers.BeggarManager
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.modules.dataStore
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.testing.HostDecoders
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.playerDefinitions
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * The home screen's view model (VideoViewModel over AbstractVideoViewModel and PlayerViewModel)
 * with the app's media manager, player and accounts, against the stub server. The definitions of
 * the modules not in the build yet are made here the way Index.kt makes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var model: VideoViewModel
    private lateinit var media: MediaManager
    private lateinit var api: IChannelApi

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        HostDecoders.register()
        startKoin {
            androidContext(app)
            // advertiseModule is an import alias for the advertise feature's index.
            // DiscoveryProvider and CategoryProvider are factories, so each get builds a new
            // instance. The other local definitions are singletons.
            modules(accountModule, advertiseModule, appDefinitions(app), playerDefinitions(), module {
                single { SystemManager(get(), SoftwareKeyboardHandler(get())) }
                single { ShareManager() }
                single { IdleTimeoutManager() }
                single { SeriesListProvider(get(), get()) }
                factory { DiscoveryProvider(get(), get(), get(), get()) }
                // CategoryProvider's third argument is a data store built from the context under
                // "/categories".
                factory { CategoryProvider(get(), get(), dataStore(get(), "/categories")) }
                single { BeggarManager(createPreferences(get(), "BeggarManager")) }
            })
        }
        val koin = KoinContextHandler.get()
        // Started before the view model exists, so tracking is already running when playback
        // begins.
        koin.get<TrackManager>().start()
        api = koin.get()
        media = koin.get()
        model = VideoViewModel()
        // With a null argument the model loads the home playlist. playing() then waits for its
        // first item.
        model.start(null)
    }

    @After
    fun stop() {
        // The model is paused first so it stops driving the player before the player is released.
        // Koin, which holds the media manager, is stopped only after that.
        model.onPause()
        media.player.player.release()
        stopKoin()
        StubServer.stop()
    }

    /**
     * A getter, read fresh on each access, so comparisons inside runUntil see the player's latest
     * item.
     */
    private val current get() = media.player.currentItem

    /**
     * Both conditions are needed: PLAY alone does not show that the player is in CONTENT mode
     * rather than another mode. The wait lasts up to 20 seconds.
     */
    private fun playing() = runUntil(20_000) { media.player.isState(PlayerStates.PLAY) && media.playerMode.isState(PlayerModes.CONTENT) }

    private fun <T> settled(data: LiveData<LoadableWrapper<T>>): Boolean {
        // The empty observer makes the LiveData active, so a load that starts on activation runs.
        data.observeForever { }
        // Settled means an idle or error state other than NONE, so an untouched wrapper does not
        // count as done. An error counts too, which is why callers check the server afterwards.
        return runUntil { data.value?.let { LoadableWrapper.isIdleOrError(it.state) && it.state != LoadableWrapper.States.NONE } == true }
    }

    /**
     * Asks the server for the item by its contentId and requires exactly one result, so the
     * assertions see what the server stored rather than the model's copy.
     */
    private fun served(item: PlaylistItem) = api.videoList(item.contentId.toString()).execute().body()!!.getBody()!!.single()

    @Test
    fun homePlaylistPlaysItsFirstItemAndNextMovesToTheSecond() {
        assertTrue(playing())
        // Destructuring into two names needs at least two items in the home playlist.
        val (first, second) = model.playlist.value!!.getItems()
        assertEquals(first, current)
        val start = media.player.player.currentPosition
        // The position must move more than one second past where it was, which shows playback
        // advances rather than merely entering PLAY.
        assertTrue(runUntil { media.player.player.currentPosition > start + 1000 })

        model.skipToNext()
        assertTrue(runUntil(20_000) { current == second && media.player.isState(PlayerStates.PLAY) })
    }

    @Test
    fun bookmarkAndLikeThenResetReachTheServer() {
        assertTrue(playing())
        val item = current!!
        // The flag is set to true, and the server's first favorites page (10 items from offset 0)
        // must then contain the item.
        assertTrue(settled(model.loadItemFlagged(item, true)))
        assertTrue(api.favorites(10, 0).execute().body()!!.getBody()!!.items.any { it.contentId == item.contentId })

        // A rating of 5 and then 0. The second round shows that 0 is sent and stored rather than
        // skipped.
        assertTrue(settled(model.loadItem(item, 5)))
        assertEquals(5, served(item).metadata.rating)
        assertTrue(settled(model.loadItem(item, 0)))
        assertEquals(0, served(item).metadata.rating)
    }

    @Test
    fun discommendedItemGivesWayToTheNext() {
        assertTrue(playing())
        val (first, second) = model.playlist.value!!.getItems()
        // loadPlaylistItem returns a nullable LiveData, and !! requires one for the first item.
        assertTrue(settled(model.loadPlaylistItem(first, true)!!))
        assertTrue(served(first).metadata.isDiscommend)
        // The model must move off the discommended item on its own, without a skipToNext call.
        assertTrue(runUntil(20_000) { current == second })
    }
}
