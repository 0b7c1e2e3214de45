/*
 * Reads the current playlist item from MediaManager and sends feedback text through
 * FeedbackManager, handing back its LiveData of LoadableWrapper unchanged for the caller to
 * observe.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.features.feedback.businesslayer.managers.FeedbackManager
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class ProblemViewModel : AbstractViewModel() {

    protected val mFeedbackManager by inject<FeedbackManager>()
    protected val mMedManager by inject<MediaManager>()

    fun getCurrentPlaylistItem() = mMedManager.playlist.currentItem()

    fun sendFeedback(text: String): LiveData<LoadableWrapper<Void?>> {
        return mFeedbackManager.sendWithInfo(text)
    }

    companion object
}
