/*
 * Assembles a discovery feed of channels, editor selections, series seasons, live TV channels and
 * banners into a single-page paged list. The factory creates a Source for each list build; all
 * Sources share one DiscoveryParams and one ContentBucket owned by the provider. The first
 * loadInitial fetches everything over the network into the bucket. Later loads on a loaded bucket
 * rebuild the list from that cached content. refresh empties the bucket and builds a new paged
 * list. hideChannel only invalidates the current source, so the replacement rebuilds from the
 * bucket without new requests.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import retrofit2.Call

import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.objects.ApiResponse
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirSelection
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections

class DiscoveryProvider(
    apiManager: ApiManager,
    api: IChannelApi,
    val context: ClientContext,
    val seriesListProvider: SeriesListProvider
) : AbstractPagedApiProvider<AbstractObject>(apiManager, api) {

    /**
     * Outlives each Source, so content loaded by one data source is reused by the next one after
     * invalidation.
     */
    protected val bucket = ContentBucket()
    /**
     * Read on every buildList call, so hidden channels and banner flags take effect at the next
     * build.
     */
    protected val params = DiscoveryParams()
    /**
     * Only ever set to true, by ZeroItemsCallback; nothing in this class sets it back to false.
     */
    val zeroItemsState = MutableLiveData<Boolean>()
    /**
     * False while init runs rebuildPagedList and true afterwards; its value at call time is passed
     * to the channels and editorchoice requests.
     */
    var ready: Boolean = false

    companion object {
        /**
         * One shared instance is inserted into every built list, so getKey's indexOf finds the
         * same object.
         */
        private val authBanner = AuthBanner()
        protected val AUTH_BANNER: AuthBanner
            get() = authBanner

        private val tinderBanner = TinderBanner()
        protected val TINDER_BANNER: TinderBanner
            get() = tinderBanner
    }

    init {
        rebuildPagedList()
        ready = true
    }

    class DiscoveryParams {
        /**
         * A set view over ConcurrentHashMap, so hideChannel can add while buildList reads;
         * membership uses Channel equality.
         */
        val hiddenChannels = Collections.newSetFromMap(ConcurrentHashMap<Channel, Boolean>())
        var authBannerNeeded: Boolean = false
        var tinderBannerNeeded: Boolean = false
        fun clearHiddenChannels() = hiddenChannels.clear()
        fun isChannelVisible(channel: Channel): Boolean {
            return !hiddenChannels.contains(channel)
        }
    }

    class ContentBucket {
        val channels = CopyOnWriteArrayList<Channel>()
        val selections = CopyOnWriteArrayList<Selections.Item>()
        val seasons = CopyOnWriteArrayList<SeasonInfo>()
        val efirChannels = CopyOnWriteArrayList<EfirChannel>()
        var loaded: Boolean = false
            private set

        /**
         * Clearing loaded makes the next loadInitial fetch from the network instead of reusing
         * cached lists.
         */
        fun reset() {
            channels.clear()
            selections.clear()
            seasons.clear()
            loaded = false
        }

        /**
         * A null list leaves the destination empty rather than keeping stale items.
         */
        fun <T> replaceContents(destination: MutableList<T>, list: List<T>?) {
            destination.clear()
            if (list != null) {
                destination.addAll(list)
            }
        }

        fun fillContent(channels: List<Channel>, selections: List<Selections.Item>?, seasons: List<SeasonInfo>?, efirEfirChannelList: List<EfirChannel>) {
            replaceContents(this.channels, channels)
            replaceContents(this.seasons, seasons)
            replaceContents(this.efirChannels, efirEfirChannelList)

            // Each selection's content is reassigned in place to keep only PlaylistItem entries,
            // then selections left empty are dropped. A selection holding [PlaylistItem, Channel]
            // keeps one entry, and one holding only a Channel is removed. A null input reaches
            // replaceContents as null and clears the stored selections.
            selections?.let { current ->
                current
                    .onEach {
                        it.content = it.content.filter {
                            it is PlaylistItem
                        }
                    }
                    .toMutableList()
                    .filter {
                        it.content.isNotEmpty()
                    }
            }.let {
                replaceContents(this.selections, it)
            }

            // Set only after all lists are replaced, so a load that fails partway leaves the
            // bucket unloaded.
            loaded = true
        }
    }

    inner class ZeroItemsCallback : PagedList.BoundaryCallback<AbstractObject>() {
        override fun onZeroItemsLoaded() {
            zeroItemsState.value = true
        }
    }

    /**
     * Each create call returns a fresh Source over the same shared params and bucket.
     */
    inner class SourceFactory : DataSource.Factory<Int, AbstractObject>() {
        override fun create(): DataSource<Int, AbstractObject> {
            return Source(params, bucket)
        }
    }

    inner class Source(val params: DiscoveryParams, val bucket: ContentBucket) : ScopedDataSource<AbstractObject>() {
        protected fun getSectionName(): String {
            // A profile type of "kid" selects the "kids" section; every other type selects "main".
            return if (context.profile.type == "kid") "kids" else "main"
        }

        /**
         * Snapshot of the last list built, used only by getKey.
         */
        private val items = CopyOnWriteArrayList<AbstractObject>()

        /**
         * With a loaded bucket, the result is delivered synchronously from cache with the stub
         * cleared; this is the path taken after hideChannel invalidates.
         */
        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<AbstractObject>) {
            if (bucket.loaded) {
                stubData.postValue(null)
                callback.onResult(buildList(bucket, this.params))
                return
            }

            // A loading stub is shown during the fetch. On any failure an error stub is posted,
            // and a retry is queued that repeats loadInitial with the same callback.
            launch {
                try {
                    stubData.postValue(Stub(true, true))
                    updateBucket(this@Source.bucket, this@Source.params)
                    stubData.postValue(null)
                    callback.onResult(buildList(this@Source.bucket, this@Source.params))
                } catch (e: Throwable) {
                    stubData.postValue(Stub(e, true))
                    pendingActions.add {
                        loadInitial(params, callback)
                    }
                }
            }
        }

        /**
         * The whole feed comes from loadInitial, so there are never earlier or later pages.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<AbstractObject>) {
            callback.onResult(emptyList())
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<AbstractObject>) {
            callback.onResult(emptyList())
        }

        override fun getKey(item: AbstractObject): Int {
            // Position of the item in the last built list, or -1 if it is not there.
            return items.indexOf(item)
        }

        /**
         * Series-only profiles skip the request and get an empty channel list.
         */
        protected suspend fun loadChannelList(params: DiscoveryParams): Deferred<List<Channel>> = async {
            if (context.profile.isSeriesOnly) {
                emptyList<Channel>()
            } else {
                val call = channelApi.channels(ready, context.channelStreamId)
                executeCall(call)
            }
        }

        protected suspend fun loadSelectionList(params: DiscoveryParams): Deferred<List<Selections.Item>?> = async {
            if (context.profile.isSeriesOnly) {
                emptyList<Selections.Item>()
            } else {
                val call = channelApi.editorchoice(getSectionName(), ready)
                executeCall(call).items
            }
        }

        /**
         * The condition is the reverse of the other loaders: only series-only profiles load
         * seasons, up to 100 of them.
         */
        protected suspend fun loadSerialList(params: DiscoveryParams): Deferred<List<SeasonInfo>?> = async {
            if (!context.profile.isSeriesOnly) {
                emptyList<SeasonInfo>()
            } else {
                seriesListProvider.load(getSectionName(), 100)
            }
        }


        protected suspend fun loadEfirChannelList(params: DiscoveryParams): Deferred<List<EfirChannel>> = async {
            if (context.profile.isSeriesOnly) {
                emptyList<EfirChannel>()
            } else {
                val call = channelApi.tvChannels()
                executeCall(call)
            }
        }

        /**
         * Returns the value on success. Otherwise it throws the ensureError result, which
         * propagates through await into loadInitial's catch.
         */
        protected suspend fun <T> executeCall(call: Call<ApiResponse<T>>): T {
            val result = apiManager.handle(call)
            if (result.isSuccess)
                return result.value!!
            throw ensureError(result.error)
        }

        /**
         * Builds the list in this order: the live-TV selection first, then visible channels, then
         * seasons, then any leftover selections. A selection follows every second item, with the
         * counter carried from channels into seasons. After that, the auth banner goes at index 4
         * and the tinder banner at index 2. Example: E, C1..C3, S1..S2, both banners gives [E, C1,
         * T, C2, S1, A, C3, S2]. The tinder insert shifts the auth banner to index 5.
         */
        protected fun buildList(bucket: ContentBucket, params: DiscoveryParams): List<AbstractObject> {
            var count = 0
            val seasons = bucket.seasons.iterator()
            val channels = bucket.channels.iterator()
            val selections = bucket.selections.iterator()
            val list = mutableListOf<AbstractObject>()
            if (!context.profile.isSeriesOnly) {
                if (bucket.efirChannels.isNotEmpty()) {
                    list.add(EfirSelection(bucket.efirChannels))
                }
            }
            while (channels.hasNext()) {
                val channel = channels.next()
                if (params.isChannelVisible(channel)) {
                    list.add(channel)
                    // Hidden channels are skipped without advancing the counter, so spacing counts
                    // only visible channels.
                    if (++count >= 2) {
                        count = 0
                        if (selections.hasNext()) {
                            list.add(selections.next())
                        }
                    }
                }
            }
            while (seasons.hasNext()) {
                list.add(seasons.next())
                if (++count >= 2) {
                    count = 0
                    if (selections.hasNext()) {
                        list.add(selections.next())
                    }
                }
            }
            while (selections.hasNext()) {
                list.add(selections.next())
            }
            if (params.authBannerNeeded) {
                if (list.size < 4) {
                    list.add(AUTH_BANNER)
                } else {
                    list.add(4, AUTH_BANNER)
                }
            }
            if (!context.profile.isSeriesOnly) {
                // The tinder banner is also added when no channels were loaded, even if its flag
                // is false.
                if (params.tinderBannerNeeded || bucket.channels.isEmpty()) {
                    if (list.size < 2) {
                        list.add(TINDER_BANNER)
                    } else {
                        list.add(2, TINDER_BANNER)
                    }
                }
            }
            // Replaced on each build so getKey positions refer to the list just returned.
            items.clear()
            items.addAll(list)
            return list
        }

        protected fun updateBucket(bucket: ContentBucket, params: DiscoveryParams) {
            // Blocks the calling thread until all four loads finish. Each async is awaited before
            // the next starts, so requests run one after another, and the first failure skips
            // fillContent.
            runBlocking {
                val channels = loadChannelList(params).await()
                val selections = loadSelectionList(params).await()
                val seasons = loadSerialList(params).await()
                val efirChannels = loadEfirChannelList(params).await()
                bucket.fillContent(channels, selections, seasons, efirChannels)
            }
        }

    }

    /**
     * Each call creates a new LiveData over a new factory and hands it to subscribe.
     */
    protected fun rebuildPagedList() {
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .build()
        subscribe(
            LivePagedListBuilder(SourceFactory(), config)
                .setBoundaryCallback(ZeroItemsCallback())
                .build()
        )
    }

    /**
     * Passing true also un-hides all channels; the default keeps hidden channels. Resetting the
     * bucket first forces the new list to reload from the network.
     */
    fun refresh(cache: Boolean = false) {
        if (cache) {
            params.clearHiddenChannels()
        }
        bucket.reset()
        rebuildPagedList()
    }

    /**
     * Returns false for an already hidden channel and then does not invalidate. A new hide
     * invalidates the current source, and the replacement filters the channel out of the cached
     * bucket.
     */
    fun hideChannel(channel: Channel): Boolean {
        val hidden = params.hiddenChannels.add(channel)
        if (hidden) {
            currentDataSource?.invalidate()
        }
        return hidden
    }

    /**
     * Only the flag changes here, with no invalidation, so the banner appears or disappears at the
     * next list build.
     */
    fun setAuthBannerNeeded(isNeeded: Boolean) {
        if (params.authBannerNeeded == isNeeded) {
            return
        }
        params.authBannerNeeded = isNeeded
    }

    fun setTinderBannerNeeded(needed: Boolean) {
        if (params.tinderBannerNeeded == needed) {
            return
        }
        params.tinderBannerNeeded = needed
    }
}
