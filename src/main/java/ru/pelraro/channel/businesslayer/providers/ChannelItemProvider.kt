/*
 * Builds a paged list of channel items from the channel playlist API, turning each fetched
 * playlist entry into an item with a start offset that runs on from the previous item. The factory
 * makes a Source for each load cycle. Each Source keeps its own item list and end flag. When a
 * fetch fails, the load is queued in pendingActions, and refresh replays it. When a page comes
 * back empty, the registered listeners are notified.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.paging.DataSource
import androidx.paging.ItemKeyedDataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Result
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.flatTags
import java.util.Collections
import java.util.WeakHashMap

class ChannelItemProvider(

    apiManager: ApiManager,

    api: IChannelApi,

    val channel: Channel,

    val context: ClientContext
) : AbstractPagedApiProvider<AbstractObject>(apiManager, api) {

    interface OnEndReachedListener {
        fun onEndReached(provider: ChannelItemProvider, channel: Channel)
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val PAGE_INIT_SIZE = 10
    }

    /**
     * Backed by a WeakHashMap, so a listener that nothing else references can be dropped without
     * being removed.
     */
    protected val listeners: MutableSet<OnEndReachedListener> =
        Collections.newSetFromMap(WeakHashMap<OnEndReachedListener, Boolean>())

    /**
     * When flatTags returns null, this is empty, and fetchPage then takes the profile-based
     * request.
     */
    protected val query: String = channel.flatTags() ?: ""

    /**
     * This runs after the property initializers above it, so listeners and query are already set
     * when paging is built.
     */
    init {
        initPaging()
    }

    /** Retries the loads that failed (the stub's retry). */
    fun refresh() = runPendingActions()

    fun addListener(listener: OnEndReachedListener) {
        listeners.add(listener)
    }

    protected fun initPaging() {
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(PAGE_SIZE)
            .setInitialLoadSizeHint(PAGE_INIT_SIZE)
            .build()
        val factory = SourceFactory()
        val data = LivePagedListBuilder(factory, config).build()
        subscribe(data)
    }

    /**
     * Null until a paged list has been published, or when its data source is not a Source; it
     * reflects only the current source.
     */
    val loadedItems: List<Channel.Item>?
        get() {
            val ds =
                mutablePagedData.value?.dataSource
            return (ds as? Source)?.items
        }

    inner class SourceFactory : DataSource.Factory<Int, AbstractObject>() {
        override fun create(): DataSource<Int, AbstractObject> = Source()
    }

    inner class Source : ScopedDataSource<AbstractObject>() {

        private val itemList = mutableListOf<Channel.Item>()

        private var endReached: Boolean = false

        /**
         * The key is constant, so loadAfter never uses it and each request is built from itemList
         * and the load size.
         */
        override fun getKey(item: AbstractObject): Int = 0

        override fun loadBefore(
            params: ItemKeyedDataSource.LoadParams<Int>,
            callback: ItemKeyedDataSource.LoadCallback<AbstractObject>
        ) {
        }

        override fun loadAfter(
            params: ItemKeyedDataSource.LoadParams<Int>,
            callback: ItemKeyedDataSource.LoadCallback<AbstractObject>
        ) {
            // Once a page has come back empty, later loads finish at once with nothing, without
            // calling the API.
            if (endReached) {
                callback.onResult(emptyList())
                return
            }
            launch {
                val resp = fetchPage(params.requestedLoadSize)
                if (resp.isSuccess) {
                    callback.onResult(appendItems(resp.value!!))
                } else {
                    // The same params and callback are replayed by refresh, so the paging library
                    // still gets its result after the retry.
                    pendingActions.add { loadAfter(params, callback) }
                }
            }
        }

        override fun loadInitial(
            params: ItemKeyedDataSource.LoadInitialParams<Int>,
            callback: ItemKeyedDataSource.LoadInitialCallback<AbstractObject>
        ) {
            // A replayed initial load starts from an empty list, so offsets restart at zero.
            itemList.clear()
            endReached = false
            launch {
                val resp = fetchPage(params.requestedLoadSize)
                if (resp.isSuccess) {
                    callback.onResult(appendItems(resp.value!!))
                } else {
                    pendingActions.add { loadInitial(params, callback) }
                }
            }
        }

        val items: List<Channel.Item> get() = itemList

        /**
         * The first item starts at 0; later ones continue from the last stored item's offset plus
         * its duration. For example, if the last item is at 100 with duration 30, new items with
         * durations 20 and 40 get offsets 130 and 150.
         */
        protected fun appendItems(list: List<PlaylistItem>): List<AbstractObject> {
            val items = mutableListOf<Channel.Item>()
            var startTime: Long
            val lastItem = itemList.lastOrNull()
            if (lastItem == null) startTime = 0
            else
                startTime = lastItem.startOffsetRelative + lastItem.video.metadata.duration
            // Each item starts where the previous one ends
            for (item in list) {
                items.add(Channel.Item(item, startTime, channel))
                startTime += item.metadata.duration
            }
            itemList.addAll(items)
            // An empty page marks the end.
            endReached = list.isEmpty()

            if (endReached) {
                listeners.forEach { it.onEndReached(this@ChannelItemProvider, channel) }
            }
            return items
        }

        protected suspend fun fetchPage(page: Int): Result<List<PlaylistItem>> {
            // The stub is shown before the request; on success it is cleared, and on failure it
            // carries the error and stays for a retry.
            stubData.postValue(Stub(true, true))
            // Channels without tags are requested by profile, tagged ones by stream id
            val call = if (query.isEmpty())
                channelApi.videoPlaylist(
                    page,
                    resume = itemList.isEmpty(),
                    tags = query,
                    rsColdLogicEnabled = !context.profile.isGuest()
                ) else
                channelApi.videoPlaylist(
                    page,
                    resume = itemList.isEmpty(),
                    tags = query,
                    streamId = context.channelStreamId
                )

            val result = apiManager.handle(call)

            if (result.isSuccess) {
                stubData.postValue(null)
            } else {
                stubData.postValue(Stub(result.error, true))
            }
            return result
        }

    }
}
