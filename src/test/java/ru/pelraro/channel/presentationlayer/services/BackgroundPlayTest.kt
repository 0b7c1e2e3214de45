package ru.pelraro.channel.presentationlayer.services

import android.app.Activity
import android.app.Notification
import android.app.PictureInPictureParams
import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import androidx.media.BrowseResult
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.AbstractApplication
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.presentationlayer.widgets.InAppPipLayout
import ru.pelraro.channel.presentationlayer.widgets.PipActionReceiver
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.handlers.BackgroundPlayControl
import ru.pelraro.channel.businesslayer.handlers.BackgroundPlayHandler
import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.mediasession.MediaSessionManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.businesslayer.providers.AndroidAutoProvider
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createGlideRequestManager
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.presentationlayer.inflaters.GlideImageSetter
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.testing.HostDecoders
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/** The app's Application base, which hands out the image setter as a system service. */
class MediaTestApplication : AbstractApplication()

/**
 * Background play, the media session and Android Auto, with the app's MediaManager playing from
 * the stub server. The definitions of Index.kt and handheldModule (not in the build yet) are made
 * here the way those modules make them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MediaTestApplication::class)
class BackgroundPlayTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var manager: MediaManager

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        HostDecoders.register()
        startKoin {
            androidContext(app)
            modules(accountModule, advertiseModule, appDefinitions(app), module {
                single { ApplicationStateHandler(get()) }
                factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
                factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
                factory { VideoAdvertiseHandler(get(), get()) }
                single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
                single { MediaSessionManager(get()) }
                factory { AndroidAutoProvider(get()) }
                single<BackgroundPlayControl> { BackgroundPlayHandler(get()) }
                single { IdleTimeoutManager() }
                single<ImageSetter> { GlideImageSetter(get(), createGlideRequestManager(get(), createOkHttpBuilder())) }
            })
        }
        manager = KoinContextHandler.get().get()
    }

    @After
    fun stop() {
        manager.player.player.release()
        stopKoin()
        StubServer.stop()
    }

    private fun playChannel(name: String) {
        val api = KoinContextHandler.get().get<IChannelApi>()
        manager.startChannel(api.channels(10, 0, null).execute().body()!!.getBody()!!.first { it.name == name })
        assertTrue(runUntil(20_000) { manager.player.isState(PlayerStates.PLAY) && manager.playerMode.isState(PlayerModes.CONTENT) })
    }

    /**
     * The media session's callback, as the system hands it a controller's command: Robolectric's
     * framework session has no system server to carry commands from a controller.
     */
    private fun session(): MediaSessionCompat.Callback {
        manager.getMediaSession()
        val manager = KoinContextHandler.get().get<MediaSessionManager>()
        val session = MediaSessionManager::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(manager)
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        return Class.forName("android.support.v4.media.session.MediaSessionCompat\$MediaSessionImpl").getMethod("getCallback")
            .apply { isAccessible = true }.invoke(impl) as MediaSessionCompat.Callback
    }

    @Test
    fun backgroundPlayGoesOnUnderTheNotificationNamingTheItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        playChannel("Наука")
        // the sound on, and the device's volume up
        manager.soundStateHandler.unmute()
        app.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)

        activity.pause().stop()
        val intent = shadowOf(app).nextStartedService
        assertEquals("ru.pelraro.channel.BACKGROUND_PLAY", intent.action)
        val service = Robolectric.buildService(BackgroundPlayService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(runUntil { shadowOf(service).lastForegroundNotification != null })
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(manager.playlist.currentItem()!!.getCachedTitle(), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.app_background_cancel), notification.actions.last().title)
        val position = manager.player.player.currentPosition
        assertTrue(runUntil { manager.player.player.currentPosition > position + 1000 })
    }

    @Test
    fun noBackgroundPlayWhileInPip() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        playChannel("Наука")
        manager.soundStateHandler.unmute()
        app.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        manager.setPipMode(true)

        activity.pause().stop()
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(manager.player.isPlaybackActive)
    }

    @Test
    fun mediaSessionSkipMovesToTheNextItem() {
        playChannel("Наука")
        val (first, second) = manager.playlist.items()
        assertEquals(first, manager.player.currentItem)

        session().onSkipToNext()
        assertTrue(runUntil { manager.playlist.currentItem() == second })
        session().onPause()
        assertTrue(runUntil { manager.player.isState(PlayerStates.PAUSE) })
    }

    @Test
    fun androidAutoBrowsesTheFourPlaylistsAndPlaysOneFromItsId() {
        val service = Robolectric.buildService(BackgroundPlayService::class.java).create().get()
        assertNull(service.onGetRoot(app.packageName, 0, null))
        val root = service.onGetRoot("com.google.android.projection.gearhead", 0, null)!!.rootId

        val result = BrowseResult()
        service.onLoadChildren(root, result)
        val items = result.items!!
        assertEquals(listOf("54", "55", "51", "36"), items.map { it.mediaId })
        assertTrue(items.all { it.isPlayable && !it.description.title.isNullOrEmpty() })

        // the trailers playlist
        session().onPlayFromMediaId(items.last().mediaId, null)
        assertTrue(runUntil(20_000) { manager.playlist.currentItem()?.contentId == 105L })
    }

    @Test
    fun pipPauseActionPausesThePlayer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        playChannel("Наука")
        val actions = PipActionReceiver.createActions(activity)
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().setActions(actions).build())
        assertEquals(4, actions.size)
        // what MainActivity registers while shown
        PipActionReceiver().register(activity) { if (it == PipActionReceiver.ACTION_PAUSE) manager.handleAction(PlayerActions.pause) }

        actions.first { it.title == app.getString(R.string.pip_action_pause) }.actionIntent.send()
        assertTrue(runUntil { manager.player.isState(PlayerStates.PAUSE) })
    }

    @Test
    fun miniPlayerExpandsAndCollapses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        activity.setTheme(R.style.AppTheme)
        activity.setContentView(R.layout.content_main)
        val layout = activity.findViewById<InAppPipLayout>(R.id.in_app_pip_layout)!!
        layout.setExpandEnabled(true)

        layout.expandSheet()
        assertTrue(layout.isExpanded())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(layout.collapse.visibility, layout.expand.visibility))
        // a tap outside the sheet collapses it
        layout.performClick()
        assertFalse(layout.isExpanded())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(layout.collapse.visibility, layout.expand.visibility))
    }
}
