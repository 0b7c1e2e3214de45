package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.SimpleExoPlayer
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.Orientations
import ru.pelraro.channel.businesslayer.advertise.AdCompleteReasons
import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.player.PipState
import ru.pelraro.channel.businesslayer.player.PlaybackSituations
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.MarkupRange
import ru.pelraro.channel.objects.MarkupType
import ru.pelraro.channel.objects.ObjectCopier
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.ads.AdPositionInfo
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.Progress
import ru.pelraro.channel.objects.video.VideoQuality
import ru.pelraro.channel.presentationlayer.misc.toLiveData
import java.util.concurrent.TimeUnit
import kotlin.math.min

open class PlayerViewModel : AbstractViewModel() {
    interface PlayerCallbacks {
        fun onProgress(position: Long, duration: Long)
        fun onPlayingChanged(playing: Boolean)
        fun onSeekBy(seconds: Int)
    }

    /**
     * Acts only when the item reported by the player is the current item, so events from any other
     * item leave position and markup alone.
     */
    protected open fun onPlaybackProgress(player: SimpleExoPlayer, item: PlaylistItem?) {
        current.value?.let {
            if (item == it) {
                position.value = player.currentPosition
                // The markup range is rebuilt only when none exists yet or its offset no longer
                // matches the item's contentId; otherwise the same range is reused and only its
                // type is refreshed.
                if (currentMarkup == null || currentMarkup!!.offset != item.contentId) {
                    currentMarkup = item.buildSegments(player.currentPosition, player.duration)
                }
                currentMarkup?.updateType(player.currentPosition)
                // Observers receive the range only while A() lies inside it, and null outside it.
                markup.value = if (currentMarkup?.isInRange(player.currentPosition) == true) currentMarkup else {
                    null
                }
            }
        }
    }

    private var callbacks: PlayerCallbacks? = null
    private var currentMarkup: MarkupRange? = null
    fun bindSource(callbacks: PlayerCallbacks?) {
        this.callbacks = callbacks
    }

    inner class PlayerEventsListener : ExoPlayerHandler.Listener, VideoAdvertiseHandler.HandlerListener,
        MediaManager.PlaybackSituationListener {
        override fun onPlaylistItemChanged(player: SimpleExoPlayer, item: PlaylistItem?) {
            onPlaybackProgress(player, item)
        }

        override fun onPlaylistItemStarted(player: SimpleExoPlayer, item: PlaylistItem?) {
            onPlaybackProgress(player, item)
        }

        override fun onPositionChanged(player: SimpleExoPlayer, position: Long) {
            progress.postValue(position)
        }

        override fun onPlayerStateUpdated(player: SimpleExoPlayer, playing: Boolean, playbackState: Int) {
            onPlayerStateChanged(player, playing, playbackState)
        }

        override fun onAdLoaded(ad: Advertisement) {
            adUrl.postValue(ad.midpoints)
        }

        override fun onAdComplete(ad: Advertisement, reason: AdCompleteReasons, reasonText: String?) {
            adUrl.postValue(ad.midpoints)
        }

        override fun onAdProgress(ad: Advertisement, adData: AdControlInfo?) {
            // Posts only when adData is null or the ad is non-linear; progress for linear ads with
            // data is not forwarded.
            if (adData == null || !ad.isLinear) this@PlayerViewModel.adData.postValue(adData)
        }

        override fun onPlaybackSituationChanged(state: PlaybackSituations) {
            when (state) {
                // Only the next situation is handled; playback state is reported before resuming,
                // so callbacks see the state from before the resume call.
                PlaybackSituations.next -> {
                    notifyPlayingState()
                    resumePlayback()
                }
                else -> {
                }
            }
        }
    }

    protected val mAccountManager: AccountManager by inject()
    protected val mMediaManager: MediaManager by inject()
    protected val mSystemManager: SystemManager by inject()
    protected val mediaManager: MediaManager get() = mMediaManager
    protected val accountManager: AccountManager get() = mAccountManager
    val accountLiveData: LiveData<Account> get() = mAccountManager.accountLiveData

    protected val playerController: ExoPlayerHandler = mMediaManager.player

    private val adHandler = mMediaManager.advertiseHandler2
    protected open fun onPlayerStateChanged(player: SimpleExoPlayer, playing: Boolean, playbackState: Int) {
        callbacks?.onPlayingChanged(playerController.isPlaying)
    }

    protected open fun onSeekPosition(offset: Long) {
    }

    /**
     * One instance is created and used for every add and remove call, so onPause detaches exactly
     * what start attached.
     */
    private val listener = PlayerEventsListener()

    override fun onPause() {
        playerController.removeListener(listener)
        mMediaManager.removeListener(listener)
        adHandler.removeListener(listener)
        super.onPause()
    }

    override fun start(valueSource: ValueSource?) {
        super.start(valueSource)
        mMediaManager.addListener(listener)
        playerController.addListener(listener)
        adHandler.addListener(listener)
        notifyPlayingState()
    }

    // UI Data Sources
    val position = MutableLiveData<Long>()
    val progress = MutableLiveData<Long>()

    val playing: LiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    fun setPlaying(playing: Boolean) {
        // Writes only on change, so observers never get a repeated value.
        if (playing != this.playing.value) (this.playing as MutableLiveData<Boolean>).value = playing
    }

    fun setLandscape(landscape: Boolean) {
        val newOrientation = when (landscape) {
            true -> Orientations.landscape
            false -> Orientations.portrait
        }
        val oldOrientation = mSystemManager.orientations.value

        // A reversed orientation already on the requested axis is kept instead of being replaced
        // by the plain one.
        if (oldOrientation == Orientations.landscape_r && landscape) return
        if (oldOrientation == Orientations.portrait_r && !landscape) return
        mSystemManager.setOrientation(newOrientation)
    }

    fun setAdMuted(muted: Boolean) {
        adHandler.setMuted(muted)
    }

    val adData = MutableLiveData<AdControlInfo>().apply { value = null }
    val loading = MutableLiveData<Boolean>().apply { value = false }

    fun setLoading(loading: Boolean) {
        this.loading.postValue(loading)
    }

    fun releaseAd() {
        adHandler.clickAd()
    }

    val visible = MutableLiveData<Boolean>().apply { postValue(false) }

    val isActive: Boolean
        get() {
            // False while playing is unset or false.
            return playing.value == true
        }

    fun seekTo(offset: Long) {
        this.onSeekPosition(offset)
        playerController.seekTo(offset)
        callbacks?.onProgress(offset, player.duration)
    }

    fun seekBack() {
        val player = playerController.player
        val seconds =
            min(TimeUnit.MILLISECONDS.toSeconds(player.currentPosition), 15)
        if (seconds > 0) {
            seekTo(
                if (seconds >= 15) player.currentPosition - TimeUnit.SECONDS.toMillis(
                    seconds
                ) else 0
            )
            callbacks?.onSeekBy(-seconds.toInt())
        }
    }

    fun onSeekBack() = seekBack()

    fun seekForward() {
        val player = playerController.player
        val seconds =
            min(TimeUnit.MILLISECONDS.toSeconds(player.duration - player.currentPosition), 15)
        if (seconds > 4)
            seekTo(player.currentPosition + TimeUnit.SECONDS.toMillis(seconds)).also { callbacks?.onSeekBy(seconds.toInt()) }
    }

    fun onSeekForward() = seekForward()

    fun skipToNext() {
        // Unlike skipToPrevious, handleNext runs even when there is no next item. Only the
        // tracking and clearWatchedTime depend on one existing.
        playlist.value?.nextItem?.let {
            analytics.trackPlayerAction(PlayerActions.next, it, PlayerInitiators.user)
            it.clearWatchedTime()
        }
        handleNext(PlayerInitiators.user)
    }

    fun skipToPrevious() {
        playlist.value?.previousItem?.let {
            analytics.trackPlayerAction(PlayerActions.prev, it, PlayerInitiators.user)
            it.clearWatchedTime()
            handlePrev(PlayerInitiators.user)
        }
    }

    // The first call is not reported
    private var ignoreFirstSeek = true
    fun onVideoSizeChanged(width: Int, height: Int) {
        if (ignoreFirstSeek) ignoreFirstSeek = false
        else analytics.trackVideoSize(width, height)
    }

    fun pauseAd() = analytics.trackPauseAd()
    fun resumeAd() = analytics.trackResumeAd()
    fun stopAd() = analytics.trackStopAd()
    fun finishAd() = analytics.trackFinishAd()
    fun skipAd() = adHandler.skipAd().also { analytics.trackSkipAd() }

    val playlist: LiveData<Playlist> by lazy { mMediaManager.getPlaylistData() }
    val playerMode: LiveData<PlayerModes> by lazy { mMediaManager.playerMode.toLiveData() }
    val soundState: LiveData<SoundState> by lazy { mMediaManager.soundStateHandler.toLiveData() }
    val advertiseCountdownInSeconds: LiveData<Progress> by lazy { mMediaManager.progressHandler.toLiveData() }
    val pictureInPictureMode: LiveData<PipState> by lazy { mMediaManager.pipState.toLiveData() }
    val adUrl = MutableLiveData<AdPositionInfo>()
    val markup = MutableLiveData<MarkupRange>()
    val player: SimpleExoPlayer by lazy { playerController.player }
    val current: LiveData<PlaylistItem> by lazy { mMediaManager.currentItemData }

    fun handleMarkup() {
        // Requires currentMarkup to be set by onPlaybackProgress first, and the matching opening
        // or closing range to be non-null. Otherwise the !! operators throw NullPointerException.
        currentMarkup!!.updateType(player.currentPosition)
        when (currentMarkup!!.type) {
            MarkupType.OPENING -> mMediaManager.seekTo(currentMarkup!!.openingRange!!.last)
            MarkupType.ENDING -> {
                val endOffset = currentMarkup!!.closingRange!!.last
                // When the ending range reaches or passes C(), the item is skipped instead of
                // seeking to the range end.
                val skip = (endOffset >= player.duration)
                if (skip) skipToNext()
                if (!skip) mMediaManager.seekTo(endOffset)
            }
            else -> {
            }
        }
    }

    protected fun handleNext(initiator: PlayerInitiators, index: Int? = null) {
        mMediaManager.playNext(initiator, index).also { notifyPlayingState() }
    }

    fun playItemAt(index: Int) {
        playlist.value?.getItemAt(index)?.let {
            analytics.trackPlayerAction(PlayerActions.next, it, PlayerInitiators.user)
            it.clearWatchedTime()
            handleNext(PlayerInitiators.user, index)
        }
    }

    fun playItem(playlistItem: PlaylistItem) {
        analytics.trackItemChosen()
        mMediaManager.changeCurrent(playlistItem)
    }

    protected fun handlePrev(initiator: PlayerInitiators, index: Int? = null) {
        mMediaManager.playPrevious(initiator, index).also { notifyPlayingState() }
    }

    val volume: LiveData<Pair<Int, Int>> by lazy { mSystemManager.screenSize }
    val screenOrientation: LiveData<Orientations> by lazy { mSystemManager.orientations }
    fun setQuality(quality: VideoQuality) = playerController.setVideoQuality(quality)

    fun loadPlaylistItem(item: PlaylistItem?, seek: Boolean): LiveData<LoadableWrapper<PlaylistItem>>? {
        val player = playerController.player
        item?.let {
            // Analytics receives a copy made by ObjectCopier.deepCopy rather than the item itself.
            analytics.trackItemLoad(ObjectCopier.deepCopy(it), seek, player.currentPosition)
            if (seek) mMediaManager.onItemPlayed(it)
            // Returns null only when item is null.
            return mAccountManager.discommend(item, seek)
        } ?: return null
    }

    fun resumePlayback() {
        if (!playerController.isPlaying) {
            mMediaManager.handleAction(PlayerActions.play)
            // With nothing current, play alone has no item, so the next item is also requested,
            // with the player as initiator.
            if (current.value == null) mMediaManager.playNext(PlayerInitiators.player)
        }
    }

    fun notifyPlayingState() {
        callbacks?.onPlayingChanged(playerController.isPlaying)
    }

    companion object
}
