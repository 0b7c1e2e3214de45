/*
 * Video view model for a single season: it exposes the media manager's season state as LiveData,
 * turns the tinder banner off, and starts playback by moving the media manager to an item's
 * playlist position. Both selection paths clear the item's watched time and log analytics under
 * their own block before the jump.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.misc.toLiveData

class SeasonViewModel : VideoViewModel() {

    val seasonInfoLiveData: LiveData<SeasonInfo?> = mediaManager.getSeasonState().toLiveData()

    override fun shouldShowTinderBanner() = false

    fun selectSeason(seasonInfo: SeasonInfo?, videoId: Long?) {
        mediaManager.selectSeason(seasonInfo, videoId)
    }

    override fun selectVideo(video: PlaylistItem) {
        video.clearWatchedTime()
        analytics.track(Blocks.weWillShowYou, video)
        playAtIndex(video)
    }

    /**
     * indexOf compares by equality and gives -1 when the item is not in the playlist, and that
     * value reaches moveTo unchanged.
     */
    fun playAtIndex(video: PlaylistItem) {
        val index = mediaManager.playlist.indexOf(video)
        mediaManager.moveTo(index)
    }

    fun playNextOnChannel(video: PlaylistItem) {
        video.clearWatchedTime()
        analytics.track(Blocks.nextOnChannel, video)
        playAtIndex(video)
    }
}
