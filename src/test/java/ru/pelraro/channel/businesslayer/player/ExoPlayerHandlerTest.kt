/*
 * Runs ExoPlayerHandler alone against StubServer's streams. setUp builds a ClientContext and
 * channel API only to fetch the playlist item with id "101" from the server, then makes a fresh
 * handler. tearDown releases its ExoPlayer and stops the server. Tests give the item to
 * setCurrentItem and poll PlayerStates for a normal play to the end, an item with its manifest URL
 * cleared, and a URL the server does not serve.
 */
package ru.pelraro.channel.businesslayer.player

import com.google.android.exoplayer2.SimpleExoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.StoredProfileProvider
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.createChannelApi
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.testing.HostDecoders
import ru.pelraro.channel.testing.runUntil
import stubs.server.StubServer

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ExoPlayerHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var handler: ExoPlayerHandler
    private lateinit var video: PlaylistItem

    @Before
    fun setUp() {
        StubServer.start()
        RemoteLogHolder.getLoggerInstance(app)
        // As in the other player tests, the provider client is acquired and closed at once; the !!
        // fails setup if no provider has this authority.
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        HostDecoders.register()
        // One "CONTEXT" store backs both ClientContext and its profile provider.
        val preferences = createPreferences(app, "CONTEXT")
        val source = Source("production", app.getString(R.string.channel_host),
            AuthInfo("client", "redirect", "url", "scope", "basic", "ok", "key", 1))
        val clientContext = createClientContext(app, preferences, StoredProfileProvider(preferences), source, false)
        // The first item of the server's video list for "101"; first() throws if the list is
        // empty.
        video = createChannelApi(createGson(), createOkHttpBuilder(), clientContext, "channel/0.26.00")
            .videoList("101").execute().body()!!.getBody()!!.first()
        handler = ExoPlayerHandler(app, createOkHttpBuilder())
    }

    @After
    fun tearDown() {
        handler.player.release()
        StubServer.stop()
    }

    @Test
    fun playsTheItemStreamFromTheServerToItsEnd() {
        val ticks = mutableListOf<Long>()
        val started = mutableListOf<PlaylistItem?>()
        // Records every position tick and every item start, so the test can check their count and
        // order after playback.
        handler.addListener(object : ExoPlayerHandler.Listener {
            override fun onPositionChanged(player: SimpleExoPlayer, position: Long) { ticks += position }
            override fun onPlaylistItemStarted(player: SimpleExoPlayer, item: PlaylistItem?) { started += item }
        })
        handler.setCurrentItem(video)
        assertTrue(runUntil { handler.isState(PlayerStates.PLAY) })
        // Waiting for PLAY first, then COMPLETE, shows the state passed through playback before it
        // ended.
        assertTrue(runUntil { handler.isState(PlayerStates.COMPLETE) })
        // Exactly one start was reported, and it was this item.
        assertEquals(listOf(video), started)
        // the stub's stream: three segments of 2 s
        assertEquals(6000L, handler.player.duration)
        // At least three ticks, each later than the one before; on failure the message prints them
        // all.
        assertTrue("position advances: $ticks", ticks.size >= 3 && ticks.zipWithNext().all { (a, b) -> b > a })
    }

    @Test
    fun itemWithoutStreamPlaysTheNotFoundVideo() {
        // With its manifest URL cleared, the item is expected to play another clip to the end
        // instead of failing.
        video.metadata.manifestUrl = ""
        handler.setCurrentItem(video)
        assertTrue(runUntil { handler.isState(PlayerStates.COMPLETE) })
        // 2000 ms, not the 6000 ms of the item's real stream, shows a different source was played.
        assertEquals(2000L, handler.player.duration)
    }

    @Test
    fun missingStreamIsReportedAsError() {
        // A stream path under the stub's base that it does not serve; the player must reach ERROR
        // within 20 s.
        video.metadata.manifestUrl = "${StubServer.start().base}/streams/999/index.m3u8"
        handler.setCurrentItem(video)
        assertTrue(runUntil(20_000) { handler.isState(PlayerStates.ERROR) })
    }
}
