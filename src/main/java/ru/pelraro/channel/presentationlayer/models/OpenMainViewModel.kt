/*
 * Holds the main screen's playback and advertising state as LiveData, built on the injected
 * MediaManager and SystemManager. The player handler and the advertisement handler are both taken
 * from MediaManager, and one PlaybackListener is registered with each of them during construction.
 * The listener turns their callbacks into ad, position, buffering, playing and error values for
 * the UI, and the UI sends commands back through performAction, playDeeplink and playVideo. Both
 * registrations are removed in onCleared.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.advertise.AdBanner
import ru.pelraro.channel.businesslayer.advertise.AdCompleteReasons
import ru.pelraro.channel.businesslayer.advertise.AdEvent2
import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData as CustomLiveData
import ru.pelraro.channel.businesslayer.livedata.postIfChanged
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler as PlayerHandler
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.Progress
import ru.pelraro.channel.presentationlayer.misc.toLiveData

open class OpenMainViewModel : AuthorizationBaseViewModel() {

    /**
     * Kotlin initializes properties and init blocks in declaration order. This listener is
     * declared above the init block, so it already exists when it is registered with both
     * handlers.
     */
    private val listener = PlaybackListener()

    protected val mSystemManager: SystemManager by inject()
    protected val mMediaManager: MediaManager by inject()
    /**
     * Lazy, but the init block reads it, so it is resolved while the model is being constructed.
     */
    protected val mPlayerHandler by lazy { mMediaManager.player }

    protected val advertiseHandler by lazy { mMediaManager.advertiseHandler2 }

    val current: LiveData<PlaylistItem> by lazy { mMediaManager.currentItemData }

    val playlist: LiveData<Playlist> by lazy {
        mMediaManager.getPlaylistLiveData(true)
    }
    val playerMode: LiveData<PlayerModes> by lazy {
        mMediaManager.playerMode.toLiveData()
    }

    val isPlaying by lazy { CustomLiveData(false) }
    val isBuffering by lazy { CustomLiveData(false) }
    val playerError by lazy { MutableLiveData<Throwable>() }
    val advertiseCountdownInSeconds: LiveData<Progress> by lazy {
        mMediaManager.progressHandler.toLiveData()
    }
    /**
     * Holds the ad whose banner is showing, or null once that ad completes.
     */
    val adLiveData = MutableLiveData<Advertisement?>()
    val positionLiveData = MutableLiveData<Long>()

    /**
     * Registers the same listener with both handlers, so one object receives the player callbacks
     * and the ad callbacks.
     */
    init {
        mTrackManager.start()
        mPlayerHandler.addListener(listener)
        advertiseHandler.addListener(listener)
    }

    val themes: ThemesProvider.Themes get() = mSystemManager.getTheme()
    val player: SimpleExoPlayer by lazy { mPlayerHandler.player }

    fun performAction(action: PlayerActions) {
        mMediaManager.handleAction(action)
    }

    /**
     * Unregisters from both handlers so that they stop calling into a cleared model.
     */
    override fun onCleared() {
        super.onCleared()
        mPlayerHandler.removeListener(listener)
        advertiseHandler.removeListener(listener)
    }

    fun playDeeplink(id: Long?) {
        // A null id returns without starting playback.
        id ?: return
        mMediaManager.playItems(PlayerInitiators.deeplink, true, id)
    }

    fun playVideo(video: PlaylistItem) {
        // Resets the item's stored watched time and tracks the selection under
        // Blocks.nextOnChannel before the item becomes current.
        video.clearWatchedTime()
        analytics.track(Blocks.nextOnChannel, video)
        mMediaManager.changeCurrent(video)
    }

    /**
     * Inner so that its callbacks can write the outer model's LiveData. Only the banner,
     * completion, position, state and error callbacks change anything. The other overrides defer
     * to the interface defaults.
     */
    inner class PlaybackListener : PlayerHandler.Listener,
        VideoAdvertiseHandler.HandlerListener {
        override fun onPlaylistItemChanged(player: SimpleExoPlayer, item: PlaylistItem?) {
            super.onPlaylistItemChanged(player, item)
        }

        override fun onPlaylistItemStarted(player: SimpleExoPlayer, item: PlaylistItem?) {
            super.onPlaylistItemStarted(player, item)
        }

        override fun onAdProgress(ad: Advertisement, control: AdControlInfo?) {
            super.onAdProgress(ad, control)
        }

        override fun onMuteChanged() {
            super.onMuteChanged()
        }

        override fun onEvent(event: AdEvent2) {
            super.onEvent(event)
        }

        override fun onTickStopped(player: SimpleExoPlayer, item: PlaylistItem?) {
            super.onTickStopped(player, item)
        }

        override fun onBannerShown(ad: Advertisement, banner: AdBanner) {
            adLiveData.postValue(ad)
        }

        override fun onAdLoaded(ad: Advertisement) {
            super.onAdLoaded(ad)
        }

        /**
         * Any completion reason clears the value set in onBannerShown.
         */
        override fun onAdComplete(ad: Advertisement, reason: AdCompleteReasons, url: String?) {
            adLiveData.postValue(null)
        }

        override fun onAdClicked() {
            super.onAdClicked()
        }

        override fun onAdChanged() {
            super.onAdChanged()
        }

        override fun onPositionChanged(player: SimpleExoPlayer, position: Long) {
            positionLiveData.postValue(position)
        }

        override fun onPlayerStateChanged(
            player: SimpleExoPlayer,
            playWhenReady: Boolean,
            state: Int
        ) {
            // Buffering is true only when the state equals Player.STATE_BUFFERING.
            isBuffering.postIfChanged(state == Player.STATE_BUFFERING)
            // The playing flag comes from the handler rather than from playWhenReady.
            isPlaying.postValue(mPlayerHandler.isPlaying)

            // After onError stores an exception, the next state change that finds the handler
            // playing clears it again.
            if (mPlayerHandler.isPlaying) {
                playerError.value = null
            }
        }

        override fun onError(player: SimpleExoPlayer, e: ExoPlaybackException) {
            playerError.value = e
        }
    }
}
