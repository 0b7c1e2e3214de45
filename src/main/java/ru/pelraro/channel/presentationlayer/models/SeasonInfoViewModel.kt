/*
 * Holds the current playlist id and item id as mediator live data, plus a map of season info keyed
 * by id that keeps insertion order; the class itself only declares this state.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.objects.video.SeasonInfo

class SeasonInfoViewModel : AbstractViewModel() {
    private val mMediaManager = inject<MediaManager>()

    val currentPlaylistId = MediatorLiveData<Long>()
    val currentItemId = MediatorLiveData<Long>()

    val seasons = LinkedHashMap<Long, LiveData<SeasonInfo>>()

    companion object {
    }
}
