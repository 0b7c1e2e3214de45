/*
 * Exposes the media manager's playlist data and a live playing flag to the UI. The player handler
 * is taken lazily from the media manager. At construction a listener is registered on it and the
 * current playing state is posted, and each later player state change posts that state again. The
 * listener is removed in onCleared, which pairs with the registration in init.
 */
package ru.pelraro.channel.presentationlayer.models

import com.google.android.exoplayer2.SimpleExoPlayer
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData as CustomLiveData
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler as PlayerHandler
import ru.pelraro.channel.logger.RemoteLogHolder

class PlaylistViewModel : AbstractViewModel() {

    private val mediaManagerLazy = inject<MediaManager>()
    /**
     * Resolved on first access. The init block triggers that access, so both the media manager and
     * its player are fetched at construction.
     */
    private val playerHandlerLazy = lazy { mMediaManager.player }
    private val playerListener = PlayerEventListener()

    protected val mMediaManager: MediaManager
        get() {
            return mediaManagerLazy.value
        }

    protected val mPlayerHandler: PlayerHandler
        get() {
            return playerHandlerLazy.value
        }

    val playlist by lazy {
        mMediaManager.getPlaylistData()
    }
    private val isPlayingLazy = lazy { CustomLiveData<Boolean>(false) }
    val isPlaying: CustomLiveData<Boolean>
        get() {
            return isPlayingLazy.value
        }

    /**
     * Runs after the property initializers above, so playerListener and isPlayingLazy already
     * exist here. Posting the current state gives observers a value before any state change
     * arrives.
     */
    init {
        mPlayerHandler.addListener(playerListener)
        isPlaying.postValue(mPlayerHandler.isPlaying)
    }

    override fun onCleared() {
        super.onCleared()
        mPlayerHandler.removeListener(playerListener)
    }

    // Keeps isPlaying in sync with the player's state; other events use the interface defaults.
    inner class PlayerEventListener : PlayerHandler.Listener {
        override fun onPlayerStateChanged(player: SimpleExoPlayer, playWhenReady: Boolean, playbackState: Int) {
            RemoteLogHolder.log("PlaylistViewModel", "onPlayerStateChanged: ${mPlayerHandler.isPlaying}")
            // The flag is read back from the handler rather than derived from playWhenReady and
            // playbackState.
            isPlaying.postValue(mPlayerHandler.isPlaying)
        }

    }

    companion object {
    }
}
