package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.filter.PseudoCategory
import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.advertise.AdBanner
import ru.pelraro.channel.businesslayer.advertise.AdCompleteReasons
import ru.pelraro.channel.businesslayer.advertise.AdEvent2
import ru.pelraro.channel.businesslayer.advertise.AdStartEvent
import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.handlers.ProgressHandler
import ru.pelraro.channel.businesslayer.providers.ChannelFactory
import ru.pelraro.channel.businesslayer.providers.SerialFactory
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.player.PlaybackSituations
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.PlayerStates
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.misc.Sets
import ru.pelraro.channel.misc.states.ObservableState
import ru.pelraro.channel.objects.ApiResponse
import ru.pelraro.channel.objects.Result
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import android.support.v4.media.session.MediaSessionCompat
import ru.pelraro.channel.businesslayer.handlers.AndroidAutoStateHandler
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.handlers.BackgroundPlayControl
import ru.pelraro.channel.businesslayer.handlers.BackgroundServiceStateHandler
import ru.pelraro.channel.businesslayer.handlers.PipStateHandler
import ru.pelraro.channel.businesslayer.handlers.SoundStateHandler
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.businesslayer.mediasession.ControlDispatcherImplementation
import ru.pelraro.channel.businesslayer.mediasession.MediaMetadataProviderImplementation
import ru.pelraro.channel.businesslayer.mediasession.MediaSessionManager
import ru.pelraro.channel.businesslayer.mediasession.PlaybackPreparer
import ru.pelraro.channel.businesslayer.mediasession.QueueNavigatorImplementation
import ru.pelraro.channel.businesslayer.player.AndroidAutoState
import ru.pelraro.channel.businesslayer.player.ApplicationMode
import ru.pelraro.channel.businesslayer.player.BackgroundServiceState
import ru.pelraro.channel.businesslayer.player.PipState
import java.util.Collections
import kotlin.math.ceil

/**
 * The playlist of the current screen and its playback: pages of the server's next-videos list
 * (by category or channel tags), played item after item by the player, with the item's ad breaks
 * (pre-roll before it, midrolls at their points, post-roll after it) and the age restriction.
 */
class MediaManager(
    storage: PreferencesStorage,
    context: Context,
    val api: IChannelApi,
    private val audioManagerService: AudioManager
) : BaseManager() {

    /**
     * Told when playback runs into a situation the screen shows: next item, nothing left, a
     * failed load.
     */
    interface PlaybackSituationListener {
        fun onPlaybackSituationChanged(state: PlaybackSituations)
    }

    /**
     * The playlist with the operations the loaders use; changes reach observers of
     * getPlaylistData() through notifyChanged().
     */
    inner class MediaPlaylist : Playlist() {
        fun addItems(items: List<PlaylistItem>?) = appendItems(items)

        fun items(): List<PlaylistItem> = getItems()

        fun size(): Int = size

        fun clear() = reset()

        fun currentItem(): PlaylistItem? = getCurrentItem()

        fun selectPosition(position: Int) = setCurrentIndex(position)

        /** In the restricted mode adult items are skipped, so pages need more items. */
        fun isAgeRestricted(): Boolean = accountManager.dataProviderAccessor.isState(true)

        fun showError(error: Throwable?) {
            setError(error)
            notifyChanged()
        }

        fun notifyChanged() {
            playlistData.value = this
        }
    }

    /**
     * Bridges the player's and the ad handler's events to this manager: frame times drive the
     * midrolls, ticks and completion drive the playlist, ad start and end hold and release the
     * content.
     */
    inner class VideoAdvertiseBridgeListener : ExoPlayerHandler.Listener, VideoAdvertiseHandler.HandlerListener {
        override fun onPosition(player: SimpleExoPlayer, positionMs: Long) = onVideoFrameAboutToBeRendered(player, positionMs)

        /** The percent last told for the item playing; -1 until its first tick. */
        private var lastPercent = -1

        override fun onPlaylistItemStarted(player: SimpleExoPlayer, item: PlaylistItem?) {
            item ?: return
            lastPercent = -1
            analyticsTracker.onVideoStart(item)
        }

        override fun onTick(player: SimpleExoPlayer, item: PlaylistItem?) {
            item ?: return
            updateProgress(player, player.currentPosition)
            analyticsTracker.onVideoPosition(item, player.currentPosition)
            // How far in whole percent, told as it changes: 0 starts a view, as after a seek back.
            if (player.duration <= 0) return
            val percent = (player.currentPosition * 100 / player.duration).toInt()
            if (percent != lastPercent) analyticsTracker.onVideoProgress(item, percent)
            lastPercent = percent
        }

        override fun onPlayerStateChanged(player: SimpleExoPlayer, playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) this@MediaManager.player.currentItem?.let { onItemCompleted(it) }
        }

        override fun onError(player: SimpleExoPlayer, error: ExoPlaybackException) {
            analyticsTracker.onVideoError(this@MediaManager.player.currentItem, error)
        }

        fun updateProgress(player: SimpleExoPlayer, positionInMillis: Long) {
            val item = this@MediaManager.player.currentItem ?: return
            // Watched time grows by the time played since the last report.
            if (positionInMillis > lastPosition && lastPosition >= 0) item.addWatchedTime(positionInMillis - lastPosition)
            lastPosition = positionInMillis
        }

        fun onFrameTime(positionInMillis: Long) {
            advertiseHandler.onPlaybackPosition(positionInMillis)
        }

        override fun onEvent(event: AdEvent2) {
            analyticsTracker.onAdEvent(event)
            // The first banner of a break holds the content until the break completes.
            if (event is AdStartEvent) {
                this@MediaManager.player.setEnabled(false)
                playerMode.setState(PlayerModes.ADVERTISE)
            }
        }

        override fun onAdLoaded(advertise: Advertisement) {
            // A fresh item starts with its pre-roll; without one the content goes on.
            if (this@MediaManager.player.player.currentPosition > PREROLL_WINDOW_MS || !advertiseHandler.playPreRoll()) {
                releaseContent()
            }
        }

        override fun onAdProgress(advertise: Advertisement, info: AdControlInfo?) {
            if (info == null) return
            // The countdown in whole seconds: 4.2 s left of 5 shows 5.
            progressHandler.setDuration(ceil(info.duration).toLong())
            progressHandler.updateProgress(0, ceil(info.timeLeft).toLong())
        }

        override fun onAdComplete(advertise: Advertisement, reason: AdCompleteReasons, message: String?) {
            if (pendingNext) {
                pendingNext = false
                playNext(PlayerInitiators.player)
            } else {
                releaseContent()
            }
        }
    }

    val playlist = MediaPlaylist()

    private val playlistData = MutableLiveData<Playlist>()

    val currentItemData: MutableLiveData<PlaylistItem> by lazy(VideoDataInitializer)

    val playerMode = ObservableState(PlayerModes.EMPTY)

    /** The ad countdown in seconds: value is the time left, maximum the banner's duration. */
    val progressHandler = ProgressHandler()

    val player: ExoPlayerHandler by lazy(ExoPlayerHandlerProvider(getKoin()._scopeRegistry.rootScope, null, null))

    val advertiseHandler: VideoAdvertiseHandler by lazy(VideoAdvertiseHandlerProvider(getKoin()._scopeRegistry.rootScope, null, null))

    val advertiseHandler2: VideoAdvertiseHandler get() = advertiseHandler

    protected val accountManager: AccountManager by lazy(AccountManagerProvider(getKoin()._scopeRegistry.rootScope, null, null))

    private val listeners: MutableSet<PlaybackSituationListener> = Collections.synchronizedSet(Sets.newSet())

    private val bridge = VideoAdvertiseBridgeListener()

    /** The category (a filter category id) and the channel tags that the pages are asked for. */
    private var categoryId = ""
    private var tags = ""
    private var suppressed = false
    private var pendingNext = false
    private var lastPosition = -1L
    /** The item last put in the player (or blocked), so a later page doesn't start it again. */
    private var preparedItem: PlaylistItem? = null

    init {
        player.addListener(bridge)
        advertiseHandler.addListener(bridge)
    }

    fun getPlaylistData(): LiveData<Playlist> = playlistData

    fun getPlaylistLiveData(withCurrent: Boolean): LiveData<Playlist> = playlistData

    fun getPlaylistItems(): List<PlaylistItem> = playlist.items()

    fun addListener(listener: PlaybackSituationListener) {
        listeners += listener
    }

    fun removeListener(listener: PlaybackSituationListener) {
        listeners -= listener
    }

    /** Plays the channel's videos: the server's next videos carrying the channel's tags. */
    fun startChannel(channel: Channel) {
        categoryId = ""
        tags = channel.tags.joinToString(",") { it.id.toString() }
        reload(false)
    }

    /** Plays the videos of a category (a filter category id, as Android Auto's playlists). */
    fun load(categoryId: String) {
        this.categoryId = categoryId
        tags = ""
        reload(false)
    }

    /** Loads the next page of the playlist. */
    fun load() {
        if (playlist.isLoading) return
        playlist.markLoading()
        getScope().launch { load(PAGE_LIMIT) }
    }

    /** Loads the playlist again; with preserveCurrent the current item stays first. */
    fun reload(preserveCurrent: Boolean = true) {
        val preserve = listOfNotNull(playlist.currentItem().takeIf { preserveCurrent })
        if (!preserveCurrent) {
            playlist.clear()
            player.setCurrentItem(null)
            preparedItem = null
        }
        playlist.markLoading()
        reloadSignal.postValue(null)
        getScope().launch { reloadPreserving(preserve) }
    }

    /** Plays the video of that id (a deeplink), loading it from the server. */
    fun playItems(initiator: PlayerInitiators, andPlay: Boolean, id: Long) {
        analyticsTracker.onPlayerAction(PlayerActions.play, null, initiator)
        getScope().launch { playFromId(id, andPlay) }
    }

    /** ApiManager.handle for the loaders beside this class. */
    internal suspend fun <T> handle(call: retrofit2.Call<ApiResponse<T>>): Result<T> = apiManager.handle(call)

    internal suspend fun fetchPage(limit: Int, firstLoad: Boolean, ids: String = "", fromStart: Boolean = false): Result<List<PlaylistItem>> {
        // A next page leaves out the items already listed.
        val exclude = ids.ifEmpty { playlist.items().joinToString(",") { it.contentId.toString() } }
        return apiManager.handle(api.videoPlaylist(limit, categoryId, firstLoad, exclude, fromStart, tags))
    }

    /**
     * After a load: the first item is chosen when none is current, an empty playlist or a failed
     * load is told to the listeners.
     */
    internal fun refreshPlaylistState() {
        if (playlist.isLoading) playlist.markIdle()
        when {
            playlist.getState() == Playlist.States.error && playlist.isEmpty -> notifySituation(PlaybackSituations.load_error)
            playlist.isEmpty -> notifySituation(PlaybackSituations.empty)
            playlist.currentItem() == null || playlist.currentItem() != preparedItem -> {
                if (playlist.currentItem() == null) playlist.selectPosition(0)
                prepareCurrent()
            }
        }
        playlist.notifyChanged()
    }

    /** Makes the item current (inserted after the current one if it is not listed) and plays it. */
    fun changeCurrent(item: PlaylistItem, andPlay: Boolean = true) {
        val index = playlist.indexOf(item)
        if (index >= 0) playlist.selectPosition(index) else if (playlist.isEmpty) {
            playlist.addItems(listOf(item))
            playlist.selectPosition(0)
        } else {
            playlist.insertItem(item)
        }
        playlist.notifyChanged()
        prepareCurrent(andPlay)
    }

    /**
     * Puts the current item in the player. An adult item in the restricted mode is not played;
     * otherwise its ads load and the content waits for the pre-roll.
     */
    internal fun prepareCurrent(andPlay: Boolean = true) {
        val item = playlist.currentItem() ?: return
        preparedItem = item
        currentItemData.value = item
        pendingNext = false
        lastPosition = -1L
        if (accountManager.dataProviderAccessor.isAdultContent(item)) {
            advertiseHandler.loadAdvertise(null)
            player.setCurrentItem(null)
            playerMode.setState(PlayerModes.AGE_RESTRICTION)
            return
        }
        playerMode.setState(PlayerModes.CONTENT)
        // The content is held until the ad answers: its pre-roll plays first.
        player.setEnabled(false)
        player.setCurrentItem(item)
        if (!andPlay) player.pause()
        advertiseHandler.loadAdvertise(item)
        if (playlist.isNearEnd() && !playlist.isExhausted()) load()
    }

    protected fun releaseContent() {
        if (playerMode.isState(PlayerModes.ADVERTISE)) playerMode.setState(PlayerModes.CONTENT)
        if (playerMode.isState(PlayerModes.CONTENT)) player.setEnabled(!suppressed)
    }

    protected fun onItemCompleted(item: PlaylistItem) {
        analyticsTracker.onVideoCompleted(item)
        item.resetStartVideo()
        // The post-roll plays before the next item, which follows when it completes.
        if (advertiseHandler.playPostRoll()) {
            pendingNext = true
            getScope().launch { postRollWorkaround(item) }
        } else {
            playNext(PlayerInitiators.player)
        }
    }

    /** Goes on with the current item, or after a completed one with the next. */
    internal fun playIfPossible() {
        pendingNext = false
        if (player.isState(PlayerStates.COMPLETE)) playNext(PlayerInitiators.player) else handleAction(PlayerActions.play)
    }

    fun playNext(initiator: PlayerInitiators = PlayerInitiators.user) {
        analyticsTracker.onPlayerAction(PlayerActions.next, playlist.currentItem(), initiator)
        if (playlist.hasNext()) {
            playlist.moveNext()
            playlist.notifyChanged()
            notifySituation(PlaybackSituations.next)
            prepareCurrent()
        } else {
            notifySituation(PlaybackSituations.empty)
            // the last item's post-roll ended: out of the ad mode (an ad still on keeps it)
            if (!advertiseHandler.isAdPlaying) releaseContent()
            if (!playlist.isExhausted()) load()
        }
    }

    fun playPrevious() {
        if (!playlist.hasPrevious()) return
        analyticsTracker.onPlayerAction(PlayerActions.prev, playlist.currentItem(), PlayerInitiators.user)
        playlist.movePrevious()
        playlist.notifyChanged()
        prepareCurrent()
    }

    fun handleAction(action: PlayerActions) {
        when (action) {
            PlayerActions.next -> playNext()
            PlayerActions.prev -> playPrevious()
            // During an ad break, play and pause go to the ad.
            PlayerActions.play -> if (playerMode.isState(PlayerModes.ADVERTISE)) advertiseHandler.activate() else player.play()
            PlayerActions.pause -> if (playerMode.isState(PlayerModes.ADVERTISE)) advertiseHandler.deactivate() else player.pause()
        }
    }

    fun seekTo(position: Long) {
        analyticsTracker.onVideoSeek(player.currentItem, position < player.player.currentPosition, position)
        lastPosition = position
        player.seekTo(position)
    }

    /** Another player (the live schedule) holds the screen: this one keeps still meanwhile. */
    fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
        if (playerMode.isState(PlayerModes.CONTENT)) player.setEnabled(!suppressed)
        advertiseHandler.setEnabled(!suppressed)
    }

    fun isVolumeZero(): Boolean = audioManagerService.getStreamVolume(AudioManager.STREAM_MUSIC) == 0

    val isPlayingAudibly: Boolean
        get() = (player.isPlaying || advertiseHandler.isAdPlaying) && !isVolumeZero()

    protected fun notifySituation(situation: PlaybackSituations) {
        RemoteLogHolder.debug("MediaManager", "situation: $situation")
        listeners.forEach { it.onPlaybackSituationChanged(situation) }
    }

    /** The item providers of the channel lists, one a channel, kept while the app runs. */
    private val channelFactory: ChannelFactory by lazy(ChannelFactoryProvider(getKoin()._scopeRegistry.rootScope, null, null))

    fun getChannelFactory2(): ChannelFactory = channelFactory

    /** The item providers of the serials' episode lists, one a serial. */
    val serialFactory: SerialFactory by lazy(SerialFactoryProvider(getKoin()._scopeRegistry.rootScope, null, null))

    // The channel, category and serial screens' playlists.

    private val channelData = MutableLiveData<Channel>()
    private val categoryState = ObservableState<PseudoCategory?>(null)
    private val seasonState = ObservableState<SeasonInfo?>(null)

    /** The channel whose videos play. */
    fun getChannelData(): LiveData<Channel> = channelData

    fun getCategoryState(): ObservableState<PseudoCategory?> = categoryState

    fun getSeasonState(): ObservableState<SeasonInfo?> = seasonState

    /**
     * Plays the channel from its videos loaded so far (the channel screen's grid), at index; later
     * pages come by the channel's tags. Without a list the channel loads from the server.
     */
    fun startChannel(channel: Channel?, list: List<Channel.Item>?, index: Int) {
        channel ?: return
        channelData.value = channel
        if (list.isNullOrEmpty()) return startChannel(channel)
        categoryId = ""
        tags = channel.tags.joinToString(",") { it.id.toString() }
        playlist.clear()
        playlist.addItems(list.map { it.video })
        playlist.selectPosition(index.coerceAtLeast(0))
        refreshPlaylistState()
    }

    /** Plays the category's videos (by its tags), first the video of that id when one is given. */
    fun selectCategory(category: PseudoCategory?, videoId: Long?) {
        category ?: return
        categoryState.setState(category)
        categoryId = ""
        tags = category.tags.joinToString(",")
        clearForLoad()
        getScope().launch {
            val first = videoId?.let { handle(api.videoList(it.toString())).value }.orEmpty()
            reloadPreserving(first)
        }
    }

    /** Plays the serial's episodes season after season, from the video of that id or the first. */
    fun selectSeason(seasonInfo: SeasonInfo?, videoId: Long?) {
        seasonInfo ?: return
        seasonState.setState(seasonInfo)
        val ids = seasonInfo.getEpisodes().map { it.id }
        clearForLoad()
        getScope().launch {
            val result = handle(api.videoList(ids.joinToString(",")))
            withContext(Dispatchers.Main) {
                // a later selection may have run meanwhile: its episodes stand once
                if (seasonState.state() !== seasonInfo) return@withContext
                if (result.isSuccess) {
                    playlist.clear()
                    playlist.addItems(result.value)
                } else playlist.showError(result.error)
                playlist.selectPosition(ids.indexOf(videoId).coerceAtLeast(0))
                refreshPlaylistState()
            }
        }
    }

    /** Plays the listed item at index; an index out of the list changes nothing. */
    fun moveTo(index: Int) {
        playlist.getItemAt(index)?.let { changeCurrent(it) }
    }

    private fun clearForLoad() {
        playlist.clear()
        player.setCurrentItem(null)
        preparedItem = null
        playlist.markLoading()
        playlist.notifyChanged()
    }

    companion object {
        /** How long a scheduled post-roll may take to start before playback goes on without it. */
        const val timeout = 5_000L
        private const val PAGE_LIMIT = 10
        /** A pre-roll plays only for an item that has not really started yet. */
        private const val PREROLL_WINDOW_MS = 1_000L
    }

    // Background play, media session, Android Auto and picture-in-picture.

    /** The app starts muted; background play needs the sound on. */
    val soundStateHandler = SoundStateHandler()

    val pipState = PipStateHandler()

    val androidAutoHandler = AndroidAutoStateHandler()

    val backgroundServiceState = BackgroundServiceStateHandler()

    /** What the app is showing through: foreground, background play, PiP or Android Auto. */
    class ApplicationModeCollector : ObservableState<ApplicationMode>(ApplicationMode.FOREGROUND) {
        fun reset() = setState(ApplicationMode.FOREGROUND)
    }

    val applicationModeCollector = ApplicationModeCollector()

    val playerModes: ObservableState<PlayerModes> get() = playerMode

    val playerModeHandler: ObservableState<PlayerModes> get() = playerMode

    val backgroundHandler: BackgroundPlayControl by lazy(BackgroundPlayControlProvider(getKoin()._scopeRegistry.rootScope, null, null))

    /** Enabled while the app is in the background without background play: a long absence reloads. */
    val resetHandler: IdleTimeoutManager by lazy { getKoin().get<IdleTimeoutManager>() }

    /** The session that Android Auto, the notification and media buttons drive; built on first use. */
    val mediaSessionHandler: MediaSessionManager by lazy {
        MediaSessionManagerProvider(getKoin()._scopeRegistry.rootScope, null, null)().apply {
            initialize(ControlDispatcherImplementation(player.player, this@MediaManager), QueueNavigatorImplementation(this@MediaManager),
                PlaybackPreparer(this@MediaManager), object : MediaMetadataProviderImplementation.MediaInfoProvider {
                    override val currentItem get() = playlist.currentItem()
                    override val playerModes get() = playerMode.state()
                })
            playerMode.subscribe(::updatePlayerMode)
            updatePlayerMode(playerMode.state())
        }
    }

    /** Items played during background play; told to the tracker (history block) on return. */
    val history = mutableListOf<PlaylistItem>()

    var isHistoryEnabled = false

    inner class HistoryTracker {
        fun track(items: MutableList<PlaylistItem>) {
            items.forEach { analyticsTracker.addToBlock(null, Blocks.history, it) }
            items.clear()
        }
    }

    val historyTracker = HistoryTracker()

    init {
        player.addListener(object : ExoPlayerHandler.Listener {
            override fun onPlaylistItemChanged(player: SimpleExoPlayer, item: PlaylistItem?) {
                if (isHistoryEnabled && item != null) history += item
            }
        })
        soundStateHandler.subscribe {
            analyticsTracker.onSoundStateChanged(it)
            updatePlayerVolume()
            updateVideoAdvertise()
        }
        getKoin().getOrNull<ApplicationStateHandler>()?.subscribe(ApplicationStateListener(this))
    }

    fun getMediaSession(): MediaSessionCompat.Token? = mediaSessionHandler.sessionToken

    /** Plays the listed item of that content id (a media session queue item). */
    fun moveTo(id: Long, play: Boolean) {
        playlist.items().firstOrNull { it.contentId == id }?.let { changeCurrent(it, play) }
    }

    fun updatePlayerVolume() = player.setVolume(soundStateHandler.state().levelInPercent)

    fun updateVideoAdvertise() = advertiseHandler.setVolume(soundStateHandler.state().levelInPercent)

    /** Background play needs the sound: a service started muted (Android Auto) unmutes. */
    fun resumeSound() = soundStateHandler.unmute()

    fun startBackgroundService() {
        backgroundServiceState.setState(BackgroundServiceState.ACTIVE)
        if (androidAutoHandler.isState(AndroidAutoState.INACTIVE)) applicationModeCollector.setState(ApplicationMode.BACKGROUND)
        isHistoryEnabled = true
        mediaSessionHandler.setActive(true)
    }

    fun onAndroidAutoActive() {
        androidAutoHandler.setState(AndroidAutoState.ACTIVE)
        applicationModeCollector.setState(ApplicationMode.AUTO)
        mediaSessionHandler.setActive(true)
    }

    /** Background play ended from its notification. */
    fun onBackgrounded() {
        backgroundServiceState.setState(BackgroundServiceState.INACTIVE)
        mediaSessionHandler.setActive(false)
    }

    /** The service is gone: neither background play nor Android Auto goes on. */
    fun resetBackgroundStates() {
        backgroundServiceState.setState(BackgroundServiceState.INACTIVE)
        androidAutoHandler.setState(AndroidAutoState.INACTIVE)
    }

    fun setPipMode(active: Boolean) {
        pipState.setState(if (active) PipState.ACTIVE else PipState.INACTIVE)
        applicationModeCollector.setState(if (active) ApplicationMode.PIP else ApplicationMode.FOREGROUND)
    }

    // Members the video screens' view models call.

    /** The filter categories shown above the player's playlist; loaded on first use. */
    val categoryListState: ru.pelraro.channel.businesslayer.livedata.LoadableLiveData<ru.pelraro.channel.objects.CategoryList> by lazy {
        ru.pelraro.channel.businesslayer.livedata.LoadableLiveData<ru.pelraro.channel.objects.CategoryList>().also { task ->
            task.postLoading()
            getScope().launch {
                val provider = getKoin().get<ru.pelraro.channel.businesslayer.providers.CategoryProvider>()
                val categories = provider.getCategories().mapIndexed { index, it ->
                    ru.pelraro.channel.objects.Category().apply { id = index.toLong(); name = it.name; title = it.name }
                }
                task.postData(ru.pelraro.channel.objects.CategoryList(categories, setOfNotNull(categories.firstOrNull { it.name == categoryId })))
            }
        }
    }

    /** Told on each reload of the playlist. */
    val reloadSignal = MutableLiveData<Void>()

    /** The first load of the playlist, when nothing is loaded or loading yet. */
    fun prepare() {
        if (playlist.size() == 0 && !playlist.isLoading) load()
    }

    /** The next item not watched yet, else the next one. */
    fun findNextUnwatched(): PlaylistItem? =
        playlist.getUpcomingItems().firstOrNull { it.watchedTimeAccum == 0L } ?: playlist.nextItem

    fun play(initiator: PlayerInitiators, item: PlaylistItem?) {
        if (item == null) return playNext(initiator)
        analyticsTracker.onPlayerAction(PlayerActions.play, item, initiator)
        changeCurrent(item)
    }

    /** Plays the item at index, or the next one when index is null or out of the list. */
    fun playNext(initiator: PlayerInitiators, index: Int?) {
        val item = index?.let { playlist.getItemAt(it) } ?: return playNext(initiator)
        analyticsTracker.onPlayerAction(PlayerActions.next, item, initiator)
        changeCurrent(item)
    }

    fun playPrevious(initiator: PlayerInitiators, index: Int?) {
        val item = index?.let { playlist.getItemAt(it) } ?: return playPrevious()
        analyticsTracker.onPlayerAction(PlayerActions.prev, item, initiator)
        changeCurrent(item)
    }

    /** A discommended item is not played on: the current one gives way to the next. */
    fun onItemPlayed(item: PlaylistItem) {
        if (playlist.currentItem() == item) playNext(PlayerInitiators.user)
    }

    /** The account's history (lastSeen), newest first, as the account screen shows it. */
    private val accountHistory = java.util.LinkedList<PlaylistItem>()
    /** Grows with each activation; a page asked for before it belongs to the earlier one. */
    private var historyGeneration = 0
    private val accountHistoryWrapper = ru.pelraro.channel.objects.LoadableWrapper<List<PlaylistItem>>().apply { value = accountHistory }

    /** Each activation loads the history again from its first page. */
    val historyWrapperData: MutableLiveData<ru.pelraro.channel.objects.LoadableWrapper<List<PlaylistItem>>> by lazy {
        object : MutableLiveData<ru.pelraro.channel.objects.LoadableWrapper<List<PlaylistItem>>>(accountHistoryWrapper) {
            override fun onActive() {
                super.onActive()
                historyGeneration++
                accountHistory.clear()
                accountHistoryWrapper.reset()
                accountHistoryWrapper.value = accountHistory
                appendHistory()
            }
        }
    }

    /** Loads the next page of the history; a page shorter than limit is the last. */
    fun appendHistory(force: Boolean = false, limit: Int = PAGE_LIMIT) {
        if (!(force || accountHistoryWrapper.isReady())) return
        accountHistoryWrapper.startLoading()
        historyWrapperData.value = accountHistoryWrapper
        val offset = accountHistory.size
        val generation = historyGeneration
        getScope().launch {
            val result = apiManager.handle(api.lastSeen(limit, offset))
            withContext(Dispatchers.Main) {
                if (generation != historyGeneration) return@withContext
                if (result.isSuccess) {
                    accountHistory.addAll(result.value!!)
                    accountHistoryWrapper.isEnabled = result.value!!.size >= limit
                    accountHistoryWrapper.reset()
                } else {
                    accountHistoryWrapper.error = result.error
                }
                historyWrapperData.postValue(accountHistoryWrapper)
            }
        }
    }

}
