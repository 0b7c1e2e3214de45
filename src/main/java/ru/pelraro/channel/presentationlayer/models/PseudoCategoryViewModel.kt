/*
 * Video view model for a pseudo category: it exposes the media manager's category state as
 * LiveData, turns the tinder banner off, and forwards category picks to the media manager.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.misc.toLiveData

class PseudoCategoryViewModel : VideoViewModel() {

    val pseudoCategoryLiveData: LiveData<PseudoCategory?> = mediaManager.getCategoryState().toLiveData()

    override fun shouldShowTinderBanner() = false

    /**
     * Only the optional video's contentId is passed, so a null video sends null.
     */
    fun selectCategory(category: PseudoCategory?, video: PlaylistItem? = null) {
        mediaManager.selectCategory(category, video?.contentId)
    }
}
