/*
 * Downloads one shared banner list over HTTP on a background coroutine, parses it with Gson and
 * gives each caller a view of it filtered for one channel's tags. The single BannerListTask holds
 * the loaded list. Each LiveData from getBannerList attaches to that task only while active and
 * posts a freshly filtered list on every change. refreshBanners reloads the shared task, so all
 * attached views filter again.
 */
package ru.pelraro.channel.businesslayer.providers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.livedata.RefreshableLoadableLiveData
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.ChannelBannerList

class ChannelBannerProvider(
    clientBuilder: OkHttpClient.Builder,
    parserBuilder: GsonBuilder,
    context: Context
) {
    protected val bannerListUrl = context.getString(R.string.channel_banner_url)

    private val scope = CoroutineScope(Dispatchers.IO)

    protected val client = clientBuilder.build()
    protected val gson: Gson = parserBuilder.create()

    /**
     * One task is shared by every channel view, so one download serves them all.
     */
    protected val bannerListTask = BannerListTask()

    /**
     * Each call makes a new view bound to this channel; it attaches to the shared task only once
     * it has an active observer.
     */
    fun getBannerList(channel: Channel): LiveData<List<Channel.Banner>> = BannerLiveData(channel)

    protected fun filterBanners(channel: Channel, list: ChannelBannerList?): List<Channel.Banner> {
        // A null list or null streams gives an empty list.
        return list?.streams
            ?.filter { isBannerAllowed(channel, it) }
            ?: emptyList()
    }

    // A banner is allowed only when every tag of the channel is among the banner's tags
    protected fun isBannerAllowed(channel: Channel, banner: Channel.Banner): Boolean {
        // The copy is probed with add, where true means the channel tag was missing. For banner
        // tags {news, kids}, channel [news] passes and channel [news, sport] fails at sport, while
        // a channel with no tags passes any banner.
        val bannerTags = banner.tags.toHashSet()
        for (tag in channel.tags) {
            if (bannerTags.add(tag.name)) {
                return false
            }
        }
        return true
    }

    protected fun loadBannerList(callback: (ChannelBannerList?, Throwable?) -> Unit) {
        // The blocking execute runs on the IO scope, and the callback is called on that background
        // thread with either the parsed list and a null error or null and the caught throwable.
        scope.launch {
            try {
                val request = Request.Builder()
                    .url(bannerListUrl)
                    .build()

                val response = client.newCall(request).execute()

                // A failed status closes the response and reaches the callback as an error through
                // the catch below.
                if (!response.isSuccessful) {
                    response.close()
                    throw IllegalStateException("BannerList request is not success")
                }

                val data = response.body?.string()

                // A missing body counts as an empty list, not an error.
                val result = if (data != null) {
                    gson.fromJson(data, ChannelBannerList::class.java)
                } else {
                    ChannelBannerList()
                }

                callback(result, null)
            } catch (e: Throwable) {
                callback(null, e)
            }
        }
    }

    inner class BannerListTask : RefreshableLoadableLiveData<ChannelBannerList>() {
        override fun load() {
            loadBannerList { data, error ->
                if (data == null) {
                    setError(error!!)
                } else {
                    setData(data)
                }
            }
        }

        override fun shouldLoadOnActive(): Boolean {
            // Loads on activation only while no list is held, so observing again after a
            // successful load reuses that list.
            return (value as? LoadableWrapper<*>)?.value == null
        }
    }

    private inner class BannerLiveData(
        private val channel: Channel
    ) : MediatorLiveData<List<Channel.Banner>>() {
        override fun onActive() {
            super.onActive()

            // Attaching only while active means inactive views do not keep the shared task
            // observed.
            addSource(bannerListTask, BannerObserver())
        }

        override fun onInactive() {
            super.onInactive()

            removeSource(bannerListTask)
        }

        private inner class BannerObserver : Observer<LoadableWrapper<ChannelBannerList>> {
            override fun onChanged(data: LoadableWrapper<ChannelBannerList>) {
                // When data.value is null, observers get an empty list.
                val result = filterBanners(channel, data.value)

                postValue(result)
            }
        }
    }

    companion object

    /** Loads the shared list again (ChannelVideoModel.refreshBanners). */
    fun refreshBanners() = bannerListTask.refresh()
}
