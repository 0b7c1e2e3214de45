/*
 * Wraps a SimpleExoPlayer that plays HLS manifests, looking in an on-disk cache before fetching
 * over OkHttp, and publishes a derived PlayerStates value through ObservableState. Callers drive
 * it with setCurrentItem, play, pause, setEnabled and seekTo. play and pause only record an
 * intent; applyPlayWhenReady combines that intent with the enabled flag, prepares again after a
 * failure and reports the new state. Player callbacks arrive in PlayerListener, which records
 * errors, runs a one-second Ticker while playing and passes each event to the registered Listener
 * objects. Video quality is read from and written to the DefaultTrackSelector's overrides for the
 * video renderer.
 */
package ru.pelraro.channel.businesslayer.player

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.video.VideoFrameMetadataListener
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.misc.Sets
import ru.pelraro.channel.misc.states.ObservableState
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.VideoPreferences
import ru.pelraro.channel.objects.video.VideoQuality

class ExoPlayerHandler(context: Context, clientBuilder: OkHttpClient.Builder) : ObservableState<PlayerStates>(PlayerStates.BUFFERING) {
    /**
     * Every player event is passed to the listeners in this set's iteration order; only the frame
     * callback iterates it while holding the set's lock.
     */
    val listeners = Collections.synchronizedSet(Sets.newSet<Listener>())
    /**
     * Shared by the player and by the quality and video-enabled methods; adaptive selection
     * applies whenever the video renderer has no override.
     */
    private val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
    private val mediaSourceFactory: HlsMediaSource.Factory

    val player: SimpleExoPlayer
    private var item: PlaylistItem? = null
    private var error: Throwable? = null
    /**
     * Set by onPlayerError and consumed by the next applyPlayWhenReady, which prepares the failed
     * player again.
     */
    private var needsPrepare = false
    /**
     * Second gate on playback alongside playWhenReady; while false, a READY player reports
     * DISABLED instead of PLAY or PAUSE.
     */
    private var enabled = true
    /**
     * The caller's play/pause intent, kept apart from the player's own flag, which is
     * playWhenReady && enabled.
     */
    private var playWhenReady = true
    /** Whether the current item has played yet (onPlaylistItemStarted is told once an item). */
    private var started = false

    val currentItem: PlaylistItem?
        get() = item
    val isPlaying: Boolean
        get() = player.playbackState == Player.STATE_READY && player.playWhenReady
    /**
     * Unlike isPlaying, this also counts buffering, so it stays true during a rebuffer while
     * playback is requested.
     */
    val isPlaybackActive: Boolean
        get() = (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING) && player.playWhenReady
    /**
     * Derives the value that reportState publishes; with no current item the result is NONE
     * whatever the player is doing.
     */
    protected val playbackState: PlayerStates
        get() {
            if (item == null) return PlayerStates.NONE
            val playbackState = player.playbackState
            if (playbackState == Player.STATE_IDLE) {
                // An idle player has failed (ERROR) or has nothing prepared (NONE).
                return if (error != null) PlayerStates.ERROR else PlayerStates.NONE
            }
            when {
                // DISABLED is tested before playWhenReady because setEnabled(false) also clears
                // the player's flag, which would otherwise read as PAUSE.
                playbackState == Player.STATE_READY -> {
                    if (!enabled) return PlayerStates.DISABLED
                    return if (player.playWhenReady) PlayerStates.PLAY else PlayerStates.PAUSE
                }
                playbackState == Player.STATE_BUFFERING -> return PlayerStates.BUFFERING
                playbackState == Player.STATE_ENDED -> return PlayerStates.COMPLETE
                else -> {
                    // Any playback state not listed above is logged remotely and reported as NONE.
                    RemoteLogHolder.debug("PlayerHandler", "PlayerState -> WTF? (item=" + item?.contentId +
                            ", playbackState=" + playbackState + ", playWhenReady=" + player.playWhenReady +
                            "), error=" + error + ", ")
                    return PlayerStates.NONE
                }
            }
        }
    /**
     * Rebuilt on each read; null until tracks are mapped or when no renderer holds video. Example:
     * one group of 360, 720 and 1080 tracks with no override gives those three, then the -1 entry
     * marked current; a single track gives only that track, marked current.
     */
    val videoPreferences: VideoPreferences?
        get() {
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return null
            val rendererIndex = findRendererIndex(mappedTrackInfo, C.TRACK_TYPE_VIDEO).takeIf { it != -1 } ?: return null
            val trackGroups: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex) ?: return null
            val videoPreferences = VideoPreferences()
            val override = trackSelector.parameters.getSelectionOverride(rendererIndex, trackGroups)
            val autoQuality = VideoQuality(-1)
            (0 until trackGroups.length).forEach { groupIndex ->
                val trackGroup = trackGroups.get(groupIndex)
                (0 until trackGroup.length).forEach { trackIndex ->
                    val format = trackGroup.getFormat(trackIndex)
                    // Formats without a known width and height are left out of the list.
                    if (format.height != Format.NO_VALUE && format.width != Format.NO_VALUE) {
                        videoPreferences.videoQualityList.add(VideoQuality(
                                trackIndex, format.height, groupIndex, trackIndex))
                    }
                }
            }
            when {
                videoPreferences.videoQualityList.size == 1 -> {
                    videoPreferences.currentQuality = videoPreferences.videoQualityList.first().apply { isCurrent = true }
                }
                // A quality matches when its group equals the override's group and its track is
                // among the override's tracks; when nothing matches, currentQuality stays null.
                override != null -> {
                    videoPreferences.currentQuality = videoPreferences.videoQualityList.firstOrNull {
                        it.groupIndex == override.groupIndex && override.tracks.contains(it.trackIndex)
                    }
                    videoPreferences.currentQuality?.isCurrent = true
                }
                else -> {
                    videoPreferences.currentQuality = autoQuality
                    videoPreferences.currentQuality?.isCurrent = true
                }
            }
            // The -1 entry is appended last, and only when there is a real choice.
            if (videoPreferences.videoQualityList.size > 1) {
                videoPreferences.videoQualityList.add(autoQuality)
            }
            return videoPreferences
        }

    init {
        val playerListener = PlayerListener()
        this.player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
        this.player.addListener(playerListener as Player.Listener)
        this.player.setVideoFrameMetadataListener(playerListener as VideoFrameMetadataListener)
        val audioAttributes = AudioAttributes.Builder().apply {
            setContentType(C.CONTENT_TYPE_MOVIE)
            setUsage(C.USAGE_MEDIA)
        }.build()
        // The true argument lets ExoPlayer handle audio focus for these movie/media attributes.
        this.player.setAudioAttributes(audioAttributes, true)
        val realFactory = clientBuilder

        val databaseProvider = ExoDatabaseProvider(context)
        val cacheDirectory = File(context.cacheDir, "downloads")
        // NoOpCacheEvictor never removes entries. SimpleCache locks its directory, so only one
        // instance per process may use this folder.
        val simpleCache = SimpleCache(cacheDirectory, NoOpCacheEvictor(), databaseProvider)
        val httpDataSourceFactory = OkHttpDataSourceFactory(realFactory.build(), "ExoPlayerLib/2.11.4")
        val defaultDataSourceFactory = DefaultDataSourceFactory(context, httpDataSourceFactory)
        // Cache hits are read from files, and misses go through DefaultDataSource, which also
        // serves asset URIs such as NOT_FOUND_URI. With a null write sink, nothing fetched is
        // stored. FLAG_IGNORE_CACHE_ON_ERROR sends reads to upstream after a cache error.
        val mediaSourceFactory = CacheDataSource.Factory().setCache(simpleCache)
                .setUpstreamDataSourceFactory(defaultDataSourceFactory).setCacheReadDataSourceFactory(FileDataSource.Factory())
                .setCacheWriteDataSinkFactory(null).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        val hlsExtractorFactory = DefaultHlsExtractorFactory((1 shl 0).toInt(), true)
        val playlistParserFactory = DefaultHlsPlaylistParserFactory()
        this.mediaSourceFactory = HlsMediaSource.Factory(mediaSourceFactory)
                .setExtractorFactory(hlsExtractorFactory)
                .setPlaylistParserFactory(playlistParserFactory)
    }

    fun pause() {
        playWhenReady = false
        applyPlayWhenReady()
    }

    fun play() {
        playWhenReady = true
        applyPlayWhenReady()
    }

    fun setVolume(level: Float) {
        player.setVolume(level)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * Listeners hear the change before the player is touched. A null item stops and empties the
     * player and pauses it; any other item is prepared and played.
     */
    fun setCurrentItem(itemP: PlaylistItem?) {
        item = itemP
        started = false
        listeners.forEach { it.onPlaylistItemChanged(player, itemP) }
        if (item == null) {
            player.stop()
            player.clearMediaItems()
            pause()
        } else {
            item?.resetStartIfComplete()
            val uri = getMediaUri(item!!)
            val seekSeconds = item?.metadata?.startVideo ?: 0L

            player.let { player ->
                // Retry (the former retry()): only a failed player is prepared again here; an empty
                // one would go straight to ENDED and report the new item complete.
                if (player.playerError != null) player.prepare()
                // Example: startVideo = 90 on a non-empty timeline seeks to 90000 ms, then
                // prepares with resetPosition false so playback starts there. A first load or a
                // start of 0 prepares from the default position.
                val seekToDefaultPosition = player.currentTimeline.isEmpty() || seekSeconds <= 0.0
                if (!seekToDefaultPosition) {
                    player.seekTo(TimeUnit.SECONDS.toMillis(seekSeconds.toLong()))
                    player.prepare(createMediaSource(uri), false, false)
                } else {
                    player.prepare(createMediaSource(uri), true, false)
                }
            }
            // play() records the intent, applies it together with enabled, and reports the new
            // state.
            play()
        }
    }

    /**
     * Clears every override on the video renderer, then adds one only for a quality whose index is
     * not -1, so choosing the -1 entry returns to adaptive selection. Does nothing until tracks
     * are mapped.
     */
    fun setVideoQuality(quality: VideoQuality) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val rendererIndex = findRendererIndex(mappedTrackInfo, C.TRACK_TYPE_VIDEO).takeIf { it != -1 } ?: return
        val trackGroups: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex) ?: return
        val override = trackSelector.parameters.buildUpon().apply {
            clearSelectionOverrides(rendererIndex)
        }
        val overrides = mutableListOf<DefaultTrackSelector.SelectionOverride>().apply {
            if (quality.index != -1) {
                add(DefaultTrackSelector.SelectionOverride(quality.groupIndex, quality.trackIndex))
            }
        }
        if (overrides.isNotEmpty()) override.setSelectionOverride(rendererIndex, trackGroups, overrides[0])

        trackSelector.setParameters(override)
    }

    /**
     * Switches the whole renderer off through the selector parameters, so no video track is
     * selected while false. This differs from setEnabled, which only holds the player paused. Does
     * nothing until tracks are mapped.
     */
    fun setVideoEnabled(enabled: Boolean) {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val rendererIndex = findRendererIndex(mappedTrackInfo, C.TRACK_TYPE_VIDEO)

        val override = trackSelector.parameters.buildUpon().apply {
            setRendererDisabled(rendererIndex, !enabled)
        }

        trackSelector.setParameters(override)
        RemoteLogHolder.debug("PlayerHandler", "setVideoEnabled: $enabled")
    }

    protected fun setError(error: Throwable?) {
        this.error = error
    }

    protected fun setNeedsPrepare(needsPrepare: Boolean) {
        this.needsPrepare = needsPrepare
    }

    /**
     * Publishes the derived playbackState through ObservableState.setState.
     */
    protected fun reportState() {
        setState(playbackState)
    }

    /**
     * A missing item or an empty manifest URL gives the bundled NOT_FOUND_URI in place of a
     * network URI.
     */
    protected fun getMediaUri(video: PlaylistItem): Uri {
        val uri = video.metadata.manifestUrl
        if (video.getNotFound() || uri.isEmpty()) {
            return NOT_FOUND_URI
        }
        return Uri.parse(uri)
    }

    protected fun createMediaSource(uri: Uri): HlsMediaSource {
        return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))
    }

    /**
     * Returns the first renderer of the given type that has at least one mapped track group, or
     * -1. Renderers with no mapped groups are skipped even when their type matches.
     */
    protected fun findRendererIndex(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, type: Int): Int {
        return (0 until mappedTrackInfo.rendererCount).firstOrNull {
            mappedTrackInfo.getTrackGroups(it).length > 0 && player.getRendererType(it) == type
        } ?: -1
    }

    /**
     * A repeated value returns early, so there is no extra prepare, log or state report.
     */
    fun setEnabled(enabled: Boolean) {
        if (this.enabled == enabled) return
        Log.e("SET_CHANNEL", "mEnabled: setEnabled: $enabled")
        this.enabled = enabled
        applyPlayWhenReady()
    }

    /**
     * Also stores the position on the item as whole seconds, truncated (95500 ms becomes 95 s), so
     * setting the same item again resumes there.
     */
    fun seekTo(position: Long) {
        player.seekTo(position)
        item?.apply {
            metadata.startVideo = TimeUnit.MILLISECONDS.toSeconds(position)
        }

        listeners.forEach { it.onSeek(player, item) }
    }

    /**
     * Example: play() while disabled leaves the player's flag false, and a READY player reports
     * DISABLED. After an error, the pending prepare() runs here first, on the same media source.
     */
    protected fun applyPlayWhenReady() {
        if (needsPrepare) {
            player.prepare()
            needsPrepare = false
        }
        Log.e("SET_CHANNEL", "playwhenready: $playWhenReady && $enabled")
        player.setPlayWhenReady(playWhenReady && enabled)
        reportState()
    }

    /**
     * Repeatedly posts itself to the main looper every intervalMs while enabled, giving listeners
     * a tick and the current position.
     */
    inner class Ticker constructor(private val intervalMs: Long) : Runnable {
        private val handler = Handler(Looper.getMainLooper())
        private var enabled = false


        override fun run() {
            listeners.map { listener ->

                listener.onTick(player, item)
                listener.onPositionChanged(player, player.currentPosition)

            }
            // Only an enabled ticker reschedules itself. setEnabled(false) removes the pending
            // post, which ends the loop.
            if (enabled) {
                handler.postDelayed(this, intervalMs)
            }
        }

        fun setEnabled(enabled: Boolean) {
            if (this.enabled == enabled) return
            this.enabled = enabled
            RemoteLogHolder.debug("PlayerHandler", "Ticker.enabled -> $enabled")
            if (this.enabled) {
                // The first tick runs as soon as the looper gets to it, not after a full interval.
                handler.post(this)
            } else {
                handler.removeCallbacks(this)
                // onTickStopped fires only on a real transition to disabled, because equal values
                // return early.
                listeners.forEach {
                    it.onTickStopped(player, item)
                }
            }
        }
    }

    inner class PlayerListener : Player.Listener, VideoFrameMetadataListener {
        /**
         * One tick per second, running while the player is READY with playWhenReady set.
         */
        private val ticker = Ticker(TimeUnit.SECONDS.toMillis(1))

        /**
         * ExoPlayer calls this for each video frame on its playback thread, so onPosition runs off
         * the main thread with the frame's presentation time in milliseconds.
         */
        override fun onVideoFrameAboutToBeRendered(
                presentationTimeUs: Long,
                releaseTimeNs: Long,
                format: Format,
                mediaFormat: MediaFormat?
        ) {
            synchronized(listeners) {
                listeners.map {
                    it.onPosition(player, TimeUnit.MICROSECONDS.toMillis(presentationTimeUs))
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            RemoteLogHolder.debug("PlayerHandler", "onPlayerStateChanged -> $playbackState")
            // Ticking starts and stops on each state change, so it pauses during buffering as well
            // as during a pause.
            ticker.setEnabled(playWhenReady && playbackState == Player.STATE_READY)
            reportState()
            listeners.forEach { it.onPlayerStateChanged(player, playWhenReady, playbackState) }
            listeners.forEach { it.onPlayerStateUpdated(player, isPlaying, playbackState) }
            // started is cleared by setCurrentItem, so onPlaylistItemStarted fires once per item,
            // the first time it actually plays.
            if (isPlaying && !started) {
                started = true
                listeners.forEach { it.onPlaylistItemStarted(player, item) }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The cast throws if ExoPlayer passes any other PlaybackException subclass.
            error as ExoPlaybackException
            setError(error)
            RemoteLogHolder.log("PlayerHandler", "onPlayerError -> name=${item?.getCachedTitle()}, id=${item?.contentId}, ${error.message}", error)
            error.printStackTrace()
            // The player is now idle, so playbackState reads ERROR. The next play, pause or
            // setEnabled change prepares it again.
            setNeedsPrepare(true)
            reportState()
            listeners.forEach { listener ->
                listener.onError(player, error)
            }
        }
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface Listener {

        fun onPosition(player: SimpleExoPlayer, positionMs: Long) {}
        fun onTick(player: SimpleExoPlayer, item: PlaylistItem?) {}
        fun onTickStopped(player: SimpleExoPlayer, item: PlaylistItem?) {}
        fun onSeek(player: SimpleExoPlayer, item: PlaylistItem?) {}
        fun onError(player: SimpleExoPlayer, error: ExoPlaybackException) {}
        fun onPlayerStateChanged(player: SimpleExoPlayer, playWhenReady: Boolean, playbackState: Int) {}
        /** The current item was replaced (null: cleared). */
        fun onPlaylistItemChanged(player: SimpleExoPlayer, item: PlaylistItem?) {}
        /** The current item began to play, once an item. */
        fun onPlaylistItemStarted(player: SimpleExoPlayer, item: PlaylistItem?) {}
        /** The position on each tick, in milliseconds. */
        fun onPositionChanged(player: SimpleExoPlayer, position: Long) {}
        fun onPlayerStateUpdated(player: SimpleExoPlayer, playing: Boolean, playbackState: Int) {}
    }

    companion object {
        /**
         * Bundled manifest played when an item is marked not found or has no manifest URL.
         */
        private val NOT_FOUND_URI = Uri.parse("file:///android_asset/video/not_found.manifest")
    }
}
