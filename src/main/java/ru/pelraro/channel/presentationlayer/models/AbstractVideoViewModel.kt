/*
 * Builds the shared state for video screens on top of PlayerViewModel. The init block merges the
 * category list and the playlist into one items list, wires the account, share and profile
 * streams, and registers an account listener. start attaches a playlist observer that starts the
 * first item of an idle playlist, and onPause detaches it; attached follows that pairing. Playback
 * progress flows from onPlaybackProgress into ProgressTracker, which decides through visible when
 * the rating prompt shows. Ratings sent through loadItem refresh the tracker, so the prompt hides
 * afterwards.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.livedata.LoadableLiveData
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.ShareManager
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.CategoryList
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.misc.toLiveData

open class AbstractVideoViewModel : PlayerViewModel() {

    protected val shareManager: ShareManager by inject()

    /**
     * Holds the rating-prompt threshold state for one item; fed by onPlaybackProgress and
     * refreshed by loadItem.
     */
    private val progressTracker = ProgressTracker()
    /**
     * Registered with the account manager in init; keeps the bookmark flags of loaded items
     * current and refreshes the screen when the account changes.
     */
    private val playlistListener = PlaylistItemListener()

    val categoryList: LoadableLiveData<CategoryList> by lazy { mediaManager.categoryListState }

    /**
     * Assigned in init and fed by both categoryList and playlist, so a change in either rebuilds
     * the list through updateItems.
     */
    private val items: MediatorLiveData<List<AbstractObject>>

    /**
     * Starts as normal, set in init.
     */
    val screenState: ValueLiveData<ScreenStates>
    val account: LiveData<Account>
    val shareAvailable: LiveData<Boolean>

    val profile: LiveData<Profile>
    val playbackEvents: LiveData<Void>
        get() = mediaManager.reloadSignal

    fun refreshCurrent() {
        // Only turns off account sync; nothing is reloaded here.
        accountManager.setSyncEnabled(false)
    }

    fun playSelected() {
        // Plays whatever findNextUnwatched returns, with the user as initiator.
        val selected = mediaManager.findNextUnwatched()
        mediaManager.play(PlayerInitiators.user, selected)
    }

    fun releaseDownloads() {
        mediaManager.soundStateHandler.unmute()
    }

    /**
     * True between start and onPause; read through isAttached.
     */
    private var attached: Boolean = false

    override fun onPlaybackProgress(player: SimpleExoPlayer, item: PlaylistItem?) {
        super.onPlaybackProgress(player, item)
        // A null item skips tracking, so the prompt state stays as it was.
        if (item != null) {
            progressTracker.updateProgress(item, player.currentPosition)
        }
    }

    override fun start(source: ValueSource?) {
        super.start(source)
        // observeForever is not tied to a lifecycle, so this must be paired with the
        // removeObserver in onPause.
        playlist.observeForever(playlistObserver)
        attached = true
    }

    open fun selectVideo(video: PlaylistItem) {
        // Watched time is cleared before the click is logged and the current item switches.
        video.clearWatchedTime()
        analytics.onBlockClicked(Blocks.weWillShowYou, video)
        mediaManager.changeCurrent(video)
    }

    fun loadItem(video: PlaylistItem, rate: Int): LiveData<LoadableWrapper<PlaylistItem>> {
        // A rate of 0 resets the rating; any other value is sent as is, e.g. 5 from
        // onPositiveClick and 1 from onNegativeClick.
        val result =
                if (rate != 0) accountManager.rate(video, rate) else accountManager.resetRate(video)
        // Refreshing right after the rating hides the prompt; the returned LiveData carries the
        // request's load state.
        progressTracker.refreshProgress()
        return result
    }

    fun loadItemFlagged(video: PlaylistItem, flagged: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        return accountManager.bookmark(video, flagged)
    }

    fun playNext(index: Int) {
        val playlist = playlist.value
        // The analytics event and watched-time reset only happen when a playlist is loaded and
        // index hits an item; handleNext runs in every case.
        if (playlist != null) {
            playlist.getItemAt(index)?.let {
                analytics.onPlayerAction(PlayerActions.next, it, playerController.player.currentPosition)
                it.clearWatchedTime()
            }
        }
        handleNext(PlayerInitiators.user, index)
    }

    fun playPrevious(index: Int) {
        val playlist = playlist.value
        // Mirrors playNext with the prev action and handlePrev.
        if (playlist != null) {
            playlist.getItemAt(index)?.let {
                analytics.onPlayerAction(PlayerActions.prev, it, playerController.player.currentPosition)
                it.clearWatchedTime()
            }
        }
        handlePrev(PlayerInitiators.user, index)
    }

    fun onReady() {
    }

    protected open fun onRefresh() {
        // The default reloads media with paused set to true; subclasses may override it.
        setPaused(true)
    }

    fun isAttached(): Boolean {
        return attached
    }

    /**
     * Returning false leaves the category list out of the items.
     */
    open fun isStubAllowed() = true

    protected fun updateItems() {
        val result = ArrayList<AbstractObject>()
        // With the category list idle and a playlist of three items, result holds the category
        // list, the items from getItemRange(0), then whatever addPlaylistStub adds given a
        // non-empty result. Idle with null data throws. Error yields one error Stub, and any other
        // state a single Stub(true).
        when (categoryList.state) {
            LoadableWrapper.States.IDLE -> {
                if (isStubAllowed()) result.add(categoryList.data ?: throw NullPointerException())
                playlist.value?.let {
                    result.addAll(it.getItemRange(0))
                    Stub.addPlaylistStub(it, result, result.isNotEmpty())
                }
            }
            LoadableWrapper.States.ERROR -> {
                result.add(Stub(categoryList.error))
            }
            else -> result.add(Stub(true))
        }
        // setValue must run on the main thread, where the MediatorLiveData sources call this.
        items.value = result
    }

    fun appendPlaylist(silent: Boolean = false) {
        val playlist = playlist.value
        val state = playlist?.getState()
        // Loads more unless the playlist reports an error, and silent forces the load anyway. A
        // null playlist has a null state, which is not error, so it still loads.
        if (state != Playlist.States.error || silent) {
            mediaManager.load()
        }
    }

    fun setPaused(paused: Boolean) {
        // Pause and resume both go through reload and differ only in the flag.
        mediaManager.reload(paused)
    }

    override fun onPause() {
        super.onPause()
        // Without this the view model would keep reacting to playlist changes while paused.
        playlist.removeObserver(playlistObserver)
        attached = false
    }

    fun resume() {
        setPaused(false)
    }

    /** Pull to refresh: the screen's own refresh (the home feed reloads its discovery list). */
    fun reload() = onRefresh()

    // The end-of-video rate prompt's buttons: like or dislike the current item.
    fun onPositiveClick() {
        // Nothing happens when there is no current item.
        current.value?.let { loadItem(it, 5) }
    }

    fun onNegativeClick() {
        current.value?.let { loadItem(it, 1) }
    }

    /** Fullscreen as the video screens' layout strategies set and read it. */
    val fullscreenLiveData = MutableLiveData<Boolean>().apply { value = false }

    /**
     * A null value counts as not fullscreen.
     */
    fun isFullscreen() = fullscreenLiveData.value == true

    fun setFullscreen(fullscreen: Boolean) {
        // Assigns only on a real change, so observers aren't told the same value twice.
        if (fullscreen != isFullscreen()) fullscreenLiveData.value = fullscreen
    }

    inner class PlaylistItemListener : AccountManager.AccountListener {
        override fun onBookmarkChanged(video: PlaylistItem, favorite: Boolean) {
            // Only the first item with the same contentId changes, in place; the playlist LiveData
            // is not re-set here.
            val playlist = playlist.value as Playlist?
            val item = playlist?.getItems()?.firstOrNull {
                it.contentId == video.contentId
            }
            item?.metadata?.isFavorite = favorite
        }

        override fun onAccountChanged() {
            onRefresh()
        }
    }

    private val playlistObserver = Observer<Playlist> {
        // Acts only on an idle playlist that has items but no current one, so a playing or empty
        // playlist is left alone.
        if (it.getState() == Playlist.States.idle && it.getCurrentItem() == null && it.size > 0) {
            resetIdlePlaylist()
        }
    }

    /**
     * Tracks one item at a time: threshold is the position in ms past which the item counts as
     * watched, and reported says whether that point has been passed.
     */
    inner class ProgressTracker {
        private var trackedItem: PlaylistItem? = null
        private var reported = false
        private var threshold: Long = 0

        fun refreshProgress() {
            // Re-tracks the item at its own threshold: trackItem sets reported to true and hides
            // the prompt, then updateProgress finds nothing to change, so the prompt stays hidden
            // after a rating.
            val tracked = trackedItem
            if (tracked != null) {
                trackItem(tracked, threshold)
                updateProgress(tracked, threshold)
            }
        }

        protected fun trackItem(video: PlaylistItem, position: Long) {
            trackedItem = video
            val duration = video.metadata.durationInMillis
            // A 3 min item (180000 ms) gets 165000; 20 min gets 0.95 × 1200000 = 1140000; 90 min
            // gets 87 min. Items of at most one second get -1, which equals initialPosition, so
            // updateProgress returns early for them.
            threshold = when {
                duration <= oneSecond -> {
                    reported = true
                    -1L
                }
                duration < fiveMinutes -> duration - fifteenSeconds
                duration < sixtyMinutes -> (duration * progressRatio).toLong()
                else -> duration - threeMinutes // 3 min before end
            }
            // Starting at or past the threshold counts as already reported, so joining a video
            // near its end shows no prompt.
            reported = position >= threshold
            visible.postValue(false)
        }

        fun updateProgress(video: PlaylistItem, position: Long) {
            // Switching to another item recomputes the threshold first.
            if (trackedItem != video) trackItem(video, position)
            if (threshold == initialPosition) return

            // Seeking back before the threshold hides the prompt and re-arms it; crossing forward
            // shows it only when the item's rating is 0.
            if (reported && position < threshold) {
                reported = false
                visible.postValue(false)
            } else if (!reported && position >= threshold) {
                reported = true
                if (video.metadata.rating == 0) {
                    visible.postValue(true)
                }
            }
        }
    }

    enum class ScreenStates {
        undefined,
        normal,
        pip
    }

    companion object {
        /**
         * progressRatio is used for 5 to 60 minute items; initialPosition marks that no threshold
         * applies.
         */
        protected var progressRatio = .95
        protected var initialPosition: Long = -1

        protected val oneSecond = TimeUnit.SECONDS.toMillis(1)
        protected val fifteenSeconds = TimeUnit.SECONDS.toMillis(15)
        protected val threeMinutes = TimeUnit.MINUTES.toMillis(3)
        protected val fiveMinutes = TimeUnit.MINUTES.toMillis(5)
        protected val sixtyMinutes = TimeUnit.MINUTES.toMillis(60)
    }

    init {
        items = MediatorLiveData<List<AbstractObject>>()
        screenState = ValueLiveData(ScreenStates.normal)
        mediaManager.prepare()
        account = accountManager.accountLiveData
        shareAvailable = shareManager.shareState.toLiveData()
        profile = accountManager.profileState.toLiveData()
        // Both sources share one observer, so a change in either rebuilds the whole items list.
        val listObserver = Observer<Any> { updateItems() }
        items.addSource(categoryList, listObserver)
        items.addSource(playlist, listObserver)
        accountManager.addListener(playlistListener)
    }

    /** An idle playlist with items and nothing current starts its first item. */
    protected fun resetIdlePlaylist() = handleNext(PlayerInitiators.player)
}
