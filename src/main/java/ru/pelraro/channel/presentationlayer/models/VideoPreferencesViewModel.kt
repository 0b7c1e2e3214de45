/*
 * Gives player-settings screens the current playlist item, the profile and the active video
 * preferences, all read from injected managers.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler as PlayerHandler
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.VideoPreferences
import ru.pelraro.channel.presentationlayer.misc.toLiveData

class VideoPreferencesViewModel : AbstractViewModel() {
    protected val mMediaManager: MediaManager by inject()
    protected val mAccountManager: AccountManager by inject()
    /**
     * Resolved on first use, which also triggers injection of the media manager; the same handler
     * is then kept for the view model's lifetime.
     */
    protected val mPlayerHandler: PlayerHandler by lazy { mMediaManager.player }

    val currentItem: LiveData<PlaylistItem> get() = mMediaManager.currentItemData
    /**
     * Built once during construction, so reading mAccountManager here resolves its injection at
     * that point.
     */
    private val profile = mAccountManager.profileState.toLiveData()

    fun getProfileLiveData(): LiveData<Profile> = profile
    /**
     * Falls back to a fresh default VideoPreferences when the player has none; the fallback is not
     * stored, so each such call returns a new object.
     */
    fun getPreferences(): VideoPreferences = mPlayerHandler.videoPreferences ?: VideoPreferences()
}
