/*
 * Feeds a forward-only paged list of channels fetched from the channel API ten at a time. The list
 * is built through a data source factory, and each source it makes shares the provider's channel
 * cache and filter. Every fetched page is added to that cache, so a source created after
 * invalidation first replays the cache through the filter and only then asks the network for more.
 * Failed loads post an error stub and queue a retry, which `refresh` runs; `reload` drops the
 * cache and builds a fresh paged list.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Result
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel

class ChannelListProvider(
    apiManager: ApiManager,
    api: IChannelApi,
    val clientContext: ClientContext,
) : AbstractPagedApiProvider<AbstractObject>(apiManager, api) {
    /**
     * Holds every unfiltered channel fetched so far, in server order; it is shared by all sources
     * and emptied only by `reload`.
     */
    protected val channelCache = CopyOnWriteArrayList<Channel>()
    protected val filter = ChannelFilter()

    /**
     * A channel is shown only while it is in neither set; both sets are concurrent, so loads on
     * other threads can read them while they are being changed.
     */
    class ChannelFilter {
        val ignored: MutableSet<Channel> = Collections.newSetFromMap(ConcurrentHashMap())
        val removed: MutableSet<Channel> = Collections.newSetFromMap(ConcurrentHashMap())

        fun isVisible(channel: Channel): Boolean {
            return !ignored.contains(channel) && !removed.contains(channel)
        }

        fun clear() {
            ignored.clear()
            removed.clear()
        }
    }

    init {
        createPagedList()
    }

    /**
     * Returns true only if the ignored set changed, either because `resetIgnored` emptied a
     * non-empty set or because the channel was newly added. Adding an already ignored channel
     * without a reset returns false and triggers no reload. On a change the current source is
     * invalidated, and its replacement replays the cache through the new filter.
     */
    fun addIgnoredChannel(channel: Channel?, resetIgnored: Boolean): Boolean {
        var update = false
        if (resetIgnored && filter.ignored.isNotEmpty()) {
            filter.ignored.clear()
            update = true
        }
        if (channel != null && filter.ignored.add(channel)) {
            update = true
        }
        if (update) currentDataSource?.invalidate()
        return update
    }

    /**
     * The first load and later loads both ask for one page of ten; with placeholders off, the list
     * holds only the items actually delivered.
     */
    protected fun createPagedList() {
        val pagedListConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(PAGE_SIZE)
            .setInitialLoadSizeHint(PAGE_SIZE)
            .build()
        val sourceFactory = SourceFactory()
        val liveData = LivePagedListBuilder(sourceFactory, pagedListConfig).build()
        subscribe(liveData)
    }

    /** Retries the loads that failed (the stub's retry). */
    fun refresh() = runPendingActions()

    /**
     * With the cache emptied, the new source's first load goes to the network at offset 0; the
     * ignored and removed sets survive unless `clearFilter` is true.
     */
    fun reload(clearFilter: Boolean = false) {
        if (clearFilter) filter.clear()
        channelCache.clear()
        createPagedList()
    }

    inner class SourceFactory : DataSource.Factory<Int, AbstractObject>() {
        override fun create(): DataSource<Int, AbstractObject> {
            return Source(filter, channelCache)
        }
    }

    inner class Source(
        private val filter: ChannelFilter,
        private val cache: MutableList<Channel>,
    ) : ScopedDataSource<AbstractObject>() {
        /**
         * Counts raw channels consumed, hidden ones included, and is used as the API offset.
         */
        private var offset = 0
        private var endReached = false
        private val items = CopyOnWriteArrayList<AbstractObject>()

        /**
         * Position among the items this source delivered, or -1 if the item was never delivered.
         */
        override fun getKey(item: AbstractObject): Int {
            return items.indexOf(item)
        }

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<AbstractObject>,
        ) {
            // Resets the state on each call, including a queued retry, so the first page always
            // starts from an empty source.
            items.clear()
            offset = 0
            endReached = false
            // A non-empty cache is delivered in one result, whatever the page size. For example,
            // 25 cached channels move the offset to 25, so the next `loadAfter` misses the cache
            // and fetches from the network.
            if (cache.isNotEmpty()) {
                stubData.postValue(null)
                callback.onResult(filterChannels(cache.toList()))
                return
            }
            launch {
                try {
                    val channels: List<Channel> = fetchPage()
                    stubData.postValue(null)
                    callback.onResult(filterChannels(channels))
                } catch (error: Throwable) {
                    stubData.postValue(Stub(error, true))
                    // The retry repeats the whole call with the same callback, resetting the state
                    // again.
                    pendingActions.add { loadInitial(params, callback) }
                }
            }
        }

        override fun loadAfter(
            params: LoadParams<Int>,
            callback: LoadCallback<AbstractObject>,
        ) {
            // Set when the last page came back empty, so no further requests are made.
            if (endReached) {
                callback.onResult(emptyList())
                return
            }
            launch {
                try {
                    val channels: List<Channel> = fetchPage()
                    stubData.postValue(null)
                    callback.onResult(filterChannels(channels))
                } catch (error: Throwable) {
                    stubData.postValue(Stub(error, true))
                    pendingActions.add { loadAfter(params, callback) }
                }
            }
        }

        override fun loadBefore(
            params: LoadParams<Int>,
            callback: LoadCallback<AbstractObject>,
        ) {
            // The list is only paged forward.
        }

        protected suspend fun fetchPage(): List<Channel> {
            // The loading stub is posted before every fetch, including cache hits; the caller
            // replaces it with null or an error stub.
            stubData.postValue(Stub(true, true))
            val cachedPage = getCachedPage(PAGE_SIZE, offset)
            if (null != cachedPage) return cachedPage

            val result: Result<List<Channel>> = apiManager.handle(
                channelApi.channels(PAGE_SIZE, offset, clientContext.channelStreamId)
            )

            if (!result.isSuccess) throw ensureError(result.error)
            val channels = result.value!!
            // Appended so that a later source can replay this page without another request.
            cache.addAll(channels)
            return channels
        }

        protected fun filterChannels(list: List<Channel>): List<AbstractObject> {
            // The offset grows by the unfiltered count: a page of 10 with 3 ignored channels
            // returns 7 items but moves the offset by 10, keeping it in step with the server's
            // positions.
            offset += list.size
            endReached = list.isEmpty()
            if (filter.removed.isEmpty() && filter.ignored.isEmpty()) {
                items.addAll(list)
                return list
            }
            val result = ArrayList<Channel>()
            for (user in list) {
                if (filter.isVisible(user)) {
                    result.add(user)
                }
            }
            items.addAll(result)
            return result
        }

        // Returns a copy of the part of the cache starting at the offset, or null if the offset lies
        // outside it (a copy, because the cache grows while paging still reads the page).
        protected fun getCachedPage(pageSize: Int, offset: Int): List<Channel>? {
            if (offset < 0 || offset >= cache.size) return null
            // With offset 10, page size 10 and 15 cached channels, `end` is 15 and 5 channels are
            // returned.
            val end = min(offset + pageSize, cache.size)
            return cache.subList(offset, end).toList()
        }
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
