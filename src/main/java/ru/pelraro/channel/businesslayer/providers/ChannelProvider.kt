/*
 * Loads one channel by id into a single shared loadable wrapper and publishes it through one
 * LiveData, which every call returns.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.lifecycle.LiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Result
import ru.pelraro.channel.objects.video.Channel

class ChannelProvider constructor(
    val apiManager: ApiManager,
    val api: IChannelApi,
    val clientContext: ClientContext,
) {
    protected val wrapper = LoadableWrapper<Channel>()
    protected val wrapperData = ValueLiveData(wrapper)

    fun getChannelInfo(id: String): LiveData<LoadableWrapper<Channel>> {
        // While the wrapper reports loading, no request is made, so the id given by this call is
        // not fetched.
        if (wrapper.isLoading) return wrapperData
        wrapper.startLoading()
        GlobalScope.launch {
            val result: Result<List<Channel>> = apiManager.handle(
                api.channels(id, clientContext.channelStreamId)
            )
            // On success the wrapper takes the first channel of the list, or null if the list is
            // empty; otherwise it keeps the result's error.
            if (result.isSuccess && result.value != null) {
                wrapper.value = result.value?.firstOrNull()
                wrapper.reset()
            } else {
                wrapper.error = result.error
            }
            wrapperData.postValue(wrapper)
        }
        return wrapperData
    }
}
