/*
 * Fetches onboarding cards from the editor-choice API into one shared wrapper exposed as live
 * data, and posts card ratings. getTinderCards marks the wrapper loading, requests on a
 * GlobalScope coroutine, stores the items or the error, then posts the same wrapper. A call made
 * while loading just returns that live data. rate launches its request and ignores the result.
 */
package ru.pelraro.channel.features.tinder.businesslayer.providers

import androidx.lifecycle.LiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.features.tinder.datalayer.ITinderApi
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItems
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderRateRequest
import ru.pelraro.channel.objects.LoadableWrapper

class TinderRemoteProvider(val apiManager: ApiManager, val tinderApi: ITinderApi) {

    protected val cards = LoadableWrapper<TinderItems>()
    protected val cardsLiveData = ValueLiveData(cards)

    fun getTinderCards(): LiveData<LoadableWrapper<TinderItems>> {
        // A request is already in flight, so the pending result will arrive in the same live data
        if (cards.isLoading) {
            return cardsLiveData
        }
        // Marked loading before the request, so calls until its result share it.
        cards.startLoading()
        GlobalScope.launch {
            val response = apiManager.handle(
                tinderApi.richEditorChoice(
                    TINDER_ONBOARDING_KEY,
                ),
            )
            // A success with a null value takes the error branch, so value keeps its previous
            // contents.
            if (response.isSuccess && response.value != null) {
                cards.value = response.value
                cards.reset()
            } else {
                cards.error = response.error
            }
            cardsLiveData.postValue(cards)
        }
        return cardsLiveData
    }

    fun rate(tinderRateRequest: TinderRateRequest) {
        GlobalScope.launch {
            // The handled result is discarded; nothing reports success or failure to the caller.
            apiManager.handle(tinderApi.rate(tinderRateRequest))
        }
    }

    companion object {
        private const val TINDER_ONBOARDING_KEY = "onboarding"
    }
}
