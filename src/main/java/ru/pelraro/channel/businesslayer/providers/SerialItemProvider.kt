/*
 * Pages through a season's episodes from the API. Each page turns an offset range over the
 * season's episode list into a comma-separated id string and requests those videos. A paged
 * LiveData from initPaging drives the inner Source, which tracks the offset and collects fetched
 * items. Source also posts a loading or error stub around each request and, on an empty page,
 * marks the end and notifies listeners. A failed load is queued in pendingActions as a repeat of
 * the same call.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import kotlinx.coroutines.launch
import retrofit2.Call
import java.util.Collections
import java.util.WeakHashMap
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.ApiResponse
import ru.pelraro.channel.objects.Result
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo

class SerialItemProvider(apiManager: ApiManager, api: IChannelApi, public val serial: SeasonInfo, context: ClientContext) :
    AbstractPagedApiProvider<AbstractObject>(apiManager, api) {

    public interface Listener {
        fun onSeasonLoaded(provider: SerialItemProvider, season: SeasonInfo)
    }

    /**
     * The set is backed by a WeakHashMap, so listeners are held weakly and a duplicate is stored
     * once.
     */
    protected val listeners = Collections.newSetFromMap(WeakHashMap<Listener, Boolean>())
    protected val episodes = serial.getEpisodes()

    init {
        // This block must come after the episodes initializer, because initializers run in order
        // and paging reads episodes through buildIds.
        initPaging()
    }

    public fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    inner protected class SourceFactory : DataSource.Factory<Int, AbstractObject>() {
        override fun create(): DataSource<Int, AbstractObject> {
            return Source()
        }
    }

    inner protected class Source : ScopedDataSource<AbstractObject>() {

        public val items = mutableListOf<AbstractObject>()

        protected var loadedCount = 0
        private var endReached = false

        /**
         * Every item maps to key 0, and positions come from loadedCount instead.
         */
        override fun getKey(item: AbstractObject): Int {
            return 0
        }

        override fun loadBefore(
            params: LoadParams<Int>,
            callback: LoadCallback<AbstractObject>
        ) {
            // do nothing
        }

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<AbstractObject>
        ) {
            // The reset lets a load that is queued after a failure start again from offset zero.
            items.clear()
            endReached = false
            loadedCount = 0
            launch {
                val result = fetchPage(loadedCount, params.requestedLoadSize)
                if(result.isSuccess) {
                    val items = appendItems(result.value!!, params.requestedLoadSize)
                    callback.onResult(items)
                } else {
                    // On failure the callback is not called, so paging waits until the queued
                    // action runs.
                    pendingActions.add { loadInitial(params, callback) }
                }
            }
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<AbstractObject>) {
            // Once an empty page has arrived, further loads answer at once without a request.
            if(endReached) {
                callback.onResult(emptyList())
                return
            }
            launch {
                val result = fetchPage(loadedCount, params.requestedLoadSize)
                if(result.isSuccess) {
                    val items = appendItems(result.value!!, params.requestedLoadSize)
                    callback.onResult(items)
                } else {
                    pendingActions.add { loadAfter(params, callback) }
                }
            }
        }

        protected fun appendItems(list: List<PlaylistItem>, count: Int): List<AbstractObject> {
            // The offset advances by the requested count, not by the list size, and is capped at
            // episodes.size. With 25 episodes and pages of 10 it goes 0, 10, 20, 25. The next
            // fetch then gets no ids and an empty page, which ends paging and notifies listeners.
            loadedCount += count
            loadedCount = Math.min(loadedCount, episodes.size)
            items.addAll(list)
            endReached = list.isEmpty()
            if(endReached) {
                listeners.forEach {
                    it.onSeasonLoaded(this@SerialItemProvider, serial)
                }
            }
            return list
        }

        suspend fun fetchPage(start: Int, count: Int): Result<List<PlaylistItem>> {
            // Before the request the stub is Stub(true, true). After it, the stub is null on
            // success or an error stub on failure.
            stubData.postValue(Stub(true, true))
            val ids = buildIds(start, count)
            // Empty ids mean the offset lies past the last episode, so an empty list is returned
            // without calling the API.
            if(ids.isEmpty()) {
                stubData.postValue(null)
                val empty = Result<List<PlaylistItem>>()
                empty.value = emptyList()
                return empty
            }
            val later = channelApi.videoList(ids)
            val result = apiManager.handle(later)
            when(result.isSuccess) {
                true -> stubData.postValue(null)
                false -> stubData.postValue(Stub(result.error, true))
            }
            return result
        }

    }

    protected fun buildIds(start: Int, count: Int): String {
        // The range is clamped to [0, episodes.size), and a negative count works backwards. For
        // size 25: (20, 10) gives [20, 25), (10, -5) gives [5, 10) and (25, 10) gives an empty
        // string.
        val min = Math.min(start, start + count)
        val mni = Math.max(min, 0)
        if(mni >= episodes.size) {
            return ""
        }
        val max = Math.max(start, start + count)
        val mxi = Math.min(max, episodes.size)
        RemoteLogHolder.log(
            TAG,
            "ids($start, $count) -> [$mni, $mxi)"
        )
        val sub = episodes.subList(mni, mxi)
        return sub.joinToString(",") {
            it.id.toString()
        }
    }



    protected fun initPaging() {
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(10)
            .setInitialLoadSizeHint(10)
            .build()

        val factory = SourceFactory()
        // Pages of 10 with no placeholders.
        val data: LiveData<PagedList<AbstractObject>> = LivePagedListBuilder(factory, config).build()

        subscribe(data)
    }



    public val loadedItems: List<AbstractObject>?
        get() {
            // This is null until a paged list exists or when its source is not a Source.
            return (mutablePagedData.value?.dataSource as? Source)?.items
        }

    /**
     * Returns an unexecuted call for the same id range, apart from the paging state.
     */
    public fun loadVideos(start: Int, count: Int): Call<ApiResponse<List<PlaylistItem>>> {
        val ids = buildIds(start, count)
        return channelApi.videoList(ids)
    }

    companion object {
        private const val TAG = "SerialItemProvider"
    }
}
