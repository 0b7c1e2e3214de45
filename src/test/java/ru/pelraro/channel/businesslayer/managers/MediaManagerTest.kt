/*
 * Plays channels through a MediaManager built in Koin with the real ExoPlayerHandler,
 * VideoAdvertiseHandler, accounts and tracking, against StubServer's streams. setUp prepares the
 * content provider, logger and decoders and builds a production Source from string resources. It
 * then starts Koin and TrackManager before taking the API and the manager. Tests start a channel
 * and poll player state, mode, playlist and ad state with runUntil, since playback runs on its own
 * timing. stop() releases the ExoPlayer before Koin goes down.
 */
package ru.pelraro.channel.businesslayer.managers

import android.content.Context
import android.media.AudioManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.StoredProfileProvider
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.managers.trackers.TrackerProvider
import ru.pelraro.channel.businesslayer.managers.triggers.TinderBannerTrigger
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createChannelApi
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.testing.HostDecoders
import ru.pelraro.channel.testing.runUntil
import stubs.server.StubServer

/**
 * The playlist played through MediaManager with the app's player, ad handler and accounts. The
 * definitions it needs from modules that are not in the build yet (handheldModule, Index.kt) are
 * made here the way those modules make them.
 */
// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MediaManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var manager: MediaManager
    private lateinit var api: IChannelApi

    @Before
    fun start() {
        StubServer.start()
        // The provider client is acquired and closed at once; Android returns null when no
        // provider has that authority, so the !! fails setup in that case.
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        RemoteLogHolder.getLoggerInstance(app)
        HostDecoders.register()
        val source = Source("production", app.getString(R.string.channel_host),
            AuthInfo("channel-android", "channel://oauth", app.getString(R.string.mailru_oauth_url), "userinfo", "basic", "ok", "key", 1))
        startKoin {
            androidContext(app)
            modules(accountModule, advertiseModule, module {
                // A factory with a parameter: each get with a name builds preferences for that
                // name.
                factory { (name: String) -> createPreferences(get(), name) }
                // ClientContext and its profile provider both read the "CONTEXT" store.
                single { createClientContext(get(), namedStore("CONTEXT"), StoredProfileProvider(namedStore("CONTEXT")), source, false) }
                single { createChannelApi(createGson(), createOkHttpBuilder(), get(), "channel/0.26.00") }
                single { ApiManager(get(), get(), get()) }
                single { TinderBannerTrigger(createPreferences(get(), "TinderBannerTrigger")) }
                single { TrackManager(get(), get(), TrackerProvider(get()), ApplicationStateHandler(get()), false) }
                factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
                factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
                factory { VideoAdvertiseHandler(get(), get()) }
                single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
            })
        }
        val koin = KoinContextHandler.get()
        // TrackManager is started explicitly once the graph exists, before any test plays.
        koin.get<TrackManager>().start()
        api = koin.get()
        manager = koin.get()
    }

    @After
    fun stop() {
        manager.player.player.release()
        stopKoin()
        StubServer.stop()
    }

    /**
     * first() throws if no channel on the returned list has that name.
     */
    private fun channel(name: String): Channel = api.channels(10, 0, null).execute().body()!!.getBody()!!.first { it.name == name }

    /**
     * The item the player holds, which stays null while an item is blocked.
     */
    private val current get() = manager.player.currentItem

    @Test
    fun channelPlaylistPlaysItemAfterItemAndRecordsLastSeen() {
        manager.startChannel(channel("Наука"))
        assertTrue(runUntil { manager.playlist.size() > 0 })
        // The destructuring needs at least two playlist items.
        val (first, second) = manager.playlist.items()
        assertEquals(listOf(101L, 102L), listOf(first, second).map { it.contentId })
        // the pre-roll plays out, then the first item
        assertTrue(runUntil(20_000) { manager.player.isState(PlayerStates.PLAY) && manager.playerMode.isState(PlayerModes.CONTENT) })
        assertEquals(first, current)
        val start = manager.player.player.currentPosition
        // The position must move more than 2000 ms past the sample, so the stream is really
        // playing and not just in the PLAY state.
        assertTrue(runUntil { manager.player.player.currentPosition > start + 2000 })
        // its stream ends, the post-roll plays, then the next item
        assertTrue(runUntil(30_000) { current == second && manager.player.isState(PlayerStates.PLAY) })
        // The LiveData for the current item follows the switch too.
        assertEquals(second, manager.currentItemData.value)
        // After moving on, the server's last-seen list gains the first item, 101.
        assertTrue(runUntil { api.lastSeen(10, 0).execute().body()!!.getBody()!!.any { it.contentId == 101L } })
    }

    @Test
    fun adultItemIsBlockedInTheRestrictedMode() {
        manager.startChannel(channel("Кино"))
        // Item 103 is age-restricted: the playlist points at it, but the player holds no item and
        // does not play.
        assertTrue(runUntil { manager.playerMode.isState(PlayerModes.AGE_RESTRICTION) })
        assertEquals(103L, manager.playlist.currentItem()!!.contentId)
        assertNull(current)
        assertFalse(manager.player.isPlaying)

        // The test expects turning sync off to lift the restriction, so choosing the same item
        // again then plays it.
        KoinContextHandler.get().get<AccountManager>().setSyncEnabled(false)
        manager.changeCurrent(manager.playlist.currentItem()!!)
        assertTrue(runUntil(20_000) { manager.player.isState(PlayerStates.PLAY) })
        assertEquals(103L, current!!.contentId)
    }

    @Test
    fun preRollPlaysBeforeTheItemAndSkipReturnsToIt() {
        manager.startChannel(channel("Наука"))
        assertTrue(runUntil { manager.playerMode.isState(PlayerModes.ADVERTISE) })
        // The pre-roll is up, and the content player waits for it.
        assertEquals(AdStates.PREROLL, manager.advertiseHandler.state())
        assertFalse(manager.player.isPlaying)
        // the countdown: 5 s banner, in whole seconds left
        assertTrue(runUntil { manager.progressHandler.state().getValue() == 4L })
        assertEquals(5L, manager.progressHandler.state().getMaximum())
        // The value 2 lasts about a second, so polling every 20 ms keeps the wait from missing it.
        assertTrue(runUntil(stepMs = 20) { manager.progressHandler.state().getValue() == 2L })
        manager.advertiseHandler.skipAd()
        // skipAd switches the mode back at once, with no wait; playback of the first item follows
        // asynchronously.
        assertTrue(manager.playerMode.isState(PlayerModes.CONTENT))
        assertTrue(runUntil { manager.player.isState(PlayerStates.PLAY) })
        assertEquals(101L, current!!.contentId)
    }
}
