/*
 * Fetches season info by id in the background and reports it through LiveData that carries a
 * LoadableWrapper.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.video.SeasonInfo

class SeriesProvider(
    val apiManager: ApiManager,
    val api: IChannelApi,
    context: ClientContext
) {

    private val scope = CoroutineScope(Dispatchers.Default)

    fun info(id: Long): LiveData<LoadableWrapper<SeasonInfo>> {
        val ld = LoadableWrapper<SeasonInfo>()
        val liveData = ValueLiveData(ld)

        // The LiveData is returned at once, holding an empty wrapper. The request runs on
        // Dispatchers.Default, so the result is delivered with postValue rather than setValue.
        scope.launch {
            val result = api.seasonInfo(id.toString()).let {
                apiManager.handle(it)
            }

            // Success requires a non-empty list, and only its first season is kept. Otherwise the
            // result's error is stored in the same wrapper.
            if (result.isSuccess && result.value?.firstOrNull() != null) {
                ld.value = result.value!!.first()
                ld.reset()
            } else {
                ld.error = result.error
            }
            liveData.postValue(ld)
        }
        return liveData
    }
}
