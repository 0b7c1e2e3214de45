/*
 * Drives background playback, including Android Auto. It forwards play, pause, skip and seek to
 * MediaManager and its player, reports user actions to analytics, and exposes the current item,
 * the next-item check, the media session and the Android Auto playlists. start launches the
 * background service after the base start, onPause resets background states after the base pause,
 * and release tells MediaManager the app went to the background.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.providers.AndroidAutoProvider
import ru.pelraro.channel.objects.deepCopy
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.misc.toLiveData

class BackgroundViewModel : AbstractViewModel() {
    protected val androidAutoProvider by inject<AndroidAutoProvider>()
    val mMediaManager by inject<MediaManager>()
    val playerMode: LiveData<PlayerModes> by lazy { mMediaManager.playerModes.toLiveData() }
    /**
     * A getter, so each use reads MediaManager's player at that moment rather than one captured at
     * construction.
     */
    protected val player get() = mMediaManager.player

    fun togglePlayback(playWhenReady: Boolean) {
        val item: PlaylistItem? = mMediaManager.playlist.currentItem()
        val action = if (playWhenReady) PlayerActions.play else PlayerActions.pause
        // Analytics gets a deepCopy taken before clearWatchedTime(true) runs on the item below.
        // With no current item, the action is still tracked with null and still handled.
        analytics.trackAction(action, item?.deepCopy(), PlayerInitiators.user)
        mMediaManager.handleAction(
            if (playWhenReady) PlayerActions.play else PlayerActions.pause
        )
        item?.clearWatchedTime(true)
    }

    override fun onPause() {
        super.onPause()
        mMediaManager.resetBackgroundStates()
    }

    val autoItems get() = androidAutoProvider.androidAutoPlaylists()

    fun refresh() {
        mMediaManager.onAndroidAutoActive()
    }

    val currentItem get() = mMediaManager.playlist.currentItem()

    fun hasNextItem() = mMediaManager.playlist.nextItem != null

    val sessionToken get() = mMediaManager.getMediaSession()

    fun skipToNext() {
        val item = mMediaManager.playlist.nextItem
        item?.let {
            analytics.trackAction(PlayerActions.next, it.deepCopy(), PlayerInitiators.user)
            it.clearWatchedTime()
        }
        val nextItem = mMediaManager.playlist.nextItem
        nextItem?.clearWatchedTime()
        // The next item is tracked and its watched time cleared before playNext, and all of it is
        // attributed to the user initiator.
        mMediaManager.playNext(PlayerInitiators.user)
    }

    fun release() {
        mMediaManager.onBackgrounded()
    }

    val exoPlayer get() = player.player

    fun pausePlayback() {
        val item = mMediaManager.playlist.currentItem()
        item?.let { item ->
            if (player.isPlaying) {
                analytics.trackPause(item)
            }
            item.clearWatchedTime(true)
        }
        mMediaManager.handleAction(PlayerActions.pause)
        mMediaManager.advertiseHandler.deactivate()
    }

    fun resumeSound() {
        mMediaManager.resumeSound()
    }

    fun seekTo(windowIndex: Int, position: Long) {
        // Goes straight to the underlying player, bypassing handleAction and analytics.
        player.player.seekTo(windowIndex, position)
    }

    override fun start(valueSource: ValueSource?) {
        super.start(valueSource)
        mMediaManager.startBackgroundService()
    }
}
