/*
 * Loads favourite playlist items page by page from the API and publishes them through a LiveData
 * holding a LoadableWrapper. Each page request runs on a background dispatcher, then switches to
 * the main thread to merge the items through PlaylistMerger, append them to the shared list and
 * update the wrapper's paging and error state. Whenever the LiveData gains an active observer,
 * reload cancels the running request, empties the list and fetches again from offset zero.
 */
package ru.pelraro.channel.businesslayer.managers

import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.helpers.PlaylistMerger
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.video.PlaylistItem
import java.util.LinkedList

class FavouriteManager(mApi: IChannelApi) : BaseManager() {
    private val api = mApi
    private val mediaMergerLazy = inject<PlaylistMerger>()
    private val favourites = LinkedList<PlaylistItem>()
    private var loadJob: Job? = null
    /**
     * The wrapper holds the same list object that pages are appended to, so each merge is visible
     * through it without replacing the value.
     */
    private val favouritesWrapper = LoadableWrapper<List<PlaylistItem>>().apply { value = favourites }
    private val mVideoFavouriteListDataLazy = lazy {
        object : ValueLiveData<LoadableWrapper<List<PlaylistItem>>>(favouritesWrapper) {
            override fun onActive() {
                super.onActive()
                reload()
            }
        }
    }


    fun getFavourites(): LiveData<LoadableWrapper<List<PlaylistItem>>> = mVideoFavouriteListData

    fun appendFavouriteList(force: Boolean = false, limit: Int = 20) {
        // A request is skipped while the wrapper is not ready, unless force is set.
        if (!(force || favouritesWrapper.isReady())) return
        favouritesWrapper.startLoading()
        mVideoFavouriteListData.value = favouritesWrapper

        // The offset is the number of items already held, so after a first page of 20 the next
        // request starts at 20.
        val offset = favourites.size

        loadJob = CoroutineScope(Dispatchers.Default).launch {
            val result = apiManager.handle(api.favorites(limit, offset))
            withContext(Dispatchers.Main) {
                // Results of a job that reload has cancelled are dropped here.
                if (!isActive) return@withContext
                if (result.isSuccess) {
                    result.value!!.let {
                        val merged = mediaMerger.mergeWithPlaylist(it.items)
                        favourites.addAll(merged)
                        // A full page keeps paging enabled: with limit 20, 20 merged items allow
                        // another request while 13 end it.
                        favouritesWrapper.isEnabled = merged.size >= limit
                        favouritesWrapper.reset()
                    }
                } else {
                    favouritesWrapper.error = result.error
                }
            }
            mVideoFavouriteListData.postValue(favouritesWrapper)
        }
    }

    protected fun getApi() = api

    protected fun getFavouriteItems() = favourites

    protected fun getWrapper() = favouritesWrapper

    protected fun reload() {
        loadJob?.cancel()
        favourites.clear()
        favouritesWrapper.reset()
        favouritesWrapper.value = favourites
        appendFavouriteList()
    }

    protected val mediaMerger
        get() = mediaMergerLazy.value

    protected val mVideoFavouriteListData: ValueLiveData<LoadableWrapper<List<PlaylistItem>>>
        get() = mVideoFavouriteListDataLazy.value
}
