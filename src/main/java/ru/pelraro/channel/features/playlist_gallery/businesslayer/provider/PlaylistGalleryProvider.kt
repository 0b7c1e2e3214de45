/*
 * Builds paged, placeholder-backed episode lists for a playlist gallery and publishes them, along
 * with page groupings and loading/error stubs, through LiveData. A call to showVideo either
 * switches to an empty list or builds a new EpisodeSource through EpisodeSourceFactory, whose
 * loadInitial fills a PageIndex with related and season pages and then fetches video details by
 * id. Whichever LiveData is current is forwarded into pagedListLiveData by one shared observer, so
 * callers only ever watch a single stream. Failed loads post an error stub and queue a retry that
 * runs only when runPendingActions is called.
 */
package ru.pelraro.channel.features.playlist_gallery.businesslayer.provider

import android.content.Context
import android.util.SparseLongArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import java.util.Collections
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.playlist_gallery.R
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.MusicPage
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryData
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryElement
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryPage
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.RelatedPage
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.SeasonPage
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.ShowPage
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.isTrailerOrMovie
import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry

class PlaylistGalleryProvider(
    val apiManager: ApiManager,
    val api: IChannelApi,
    val context: Context
) {
    private val pagedListLiveData = MutableLiveData<PagedList<PlaylistItem>>()
    private val galleryLiveData = MutableLiveData<PlaylistGalleryData>()

    /**
     * A null value means no stub is shown; Stub(true, true) is posted while a load runs and
     * Stub(error = ...) after a failure.
     */
    protected val mutableStub = MutableLiveData<Stub?>()

    /**
     * Filled from paging background threads and drained by runPendingActions, so it is a
     * synchronized set.
     */
    protected val pendingActions: MutableSet<() -> Unit> = Collections.synchronizedSet(mutableSetOf())

    private val pagedListObserver = PagedListForwarder(pagedListLiveData)

    /**
     * Its factory gets a null video, so its EpisodeSource returns an empty list with a total count
     * of 0.
     */
    protected val mEmptyData by lazy {
        LivePagedListBuilder<Int, PlaylistItem>(
            EpisodeSourceFactory(null),
            PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPageSize(10)
                .setInitialLoadSizeHint(10)
                .setPrefetchDistance(10)
                .build()
        )
            .build()
    }

    /**
     * Starts as mEmptyData so that the first observeData call has a LiveData to detach from.
     */
    private var currentPagedList: LiveData<PagedList<PlaylistItem>> = mEmptyData

    private var currentVideo: PlaylistItem? = null
    private var currentSeriesId: Long? = null

    private var galleryData = PlaylistGalleryData(null, null)

    protected val mCategoryRegistry by LazyFactory.createLazy { CategoryRegistry.from(context) }

    protected val relatedTrailerTitles
            by LazyFactory.createLazy { context.resources.getStringArray(R.array.caption_gallery_trailer_array) }
    protected val relatedMovieTitles
            by LazyFactory.createLazy { context.resources.getStringArray(R.array.caption_gallery_movie_array) }
    protected val relatedTitleFallabck
            by LazyFactory.createLazy { context.resources.getString(R.string.caption_gallery_unknown) }
    protected val pageTitleFallabck
            by LazyFactory.createLazy { context.resources.getString(R.string.caption_gallery_page_unknown) }
    protected val seasonTitlePattern
            by LazyFactory.createLazy { context.resources.getString(R.string.caption_gallery_season_pattern) }
    protected val showsTitleFallback
            by LazyFactory.createLazy { context.resources.getString(R.string.caption_gallery_tv_show_other) }

    val pagedList: LiveData<PagedList<PlaylistItem>>
        get() = pagedListLiveData

    val stub: LiveData<Stub?>
        get() = mutableStub

    init {
        observeData(mEmptyData)
    }

    fun getGalleryLiveData(): LiveData<PlaylistGalleryData> {
        return galleryLiveData
    }

    /**
     * Run actions that were postponed when they started after an error.
     */
    fun runPendingActions() {
        // Iterating a synchronized set requires holding its lock by hand; each action only
        // launches a coroutine, so a retry that fails again re-adds itself later from another
        // thread, after this loop has released the lock.
        synchronized(pendingActions) {
            val iterator = pendingActions.iterator()
            while (iterator.hasNext()) {
                val action = iterator.next()
                action()
                iterator.remove()
            }
        }
    }

    /**
     * Videos that are not trailers or movies get the empty list; otherwise the current list is
     * kept when it already holds the video and is rebuilt when it does not.
     */
    fun showVideo(video: PlaylistItem?, defaultPageSize: Int = 10) {
        currentVideo = video
        if (!video.isTrailerOrMovie) {
            // Loads empty data when we don't need to an episodes list.
            observeData(mEmptyData)
            return
        }

        // Asserts non-null so that video can be smart-cast for the calls below.
        video!!
        if (!containsVideo(video)) {
            loadEpisodes(video, defaultPageSize)
        }
    }

    fun findEpisodeIndex(videoId: Long): Int {
        // Lookups use the PageIndex of the data source behind the latest forwarded list; they
        // return -1 until its loadInitial has built the index.
        val source = pagedListLiveData.value?.dataSource as? EpisodeSource? ?: return -1

        if (!source.pageIndex.isReady) {
            return -1
        }

        return source.pageIndex.indexOfEpisode(videoId)
    }

    fun findPagePosition(page: PlaylistGalleryPage): Int {
        val source = pagedListLiveData.value?.dataSource as? EpisodeSource? ?: return -1

        if (!source.pageIndex.isReady) {
            return -1
        }

        return source.pageIndex.indexOfPage(page)
    }

    protected fun updateGalleryData(pages: List<PlaylistGalleryPage>?) {
        // Uses postValue so that it can be called from the paging thread inside loadInitial.
        galleryData = PlaylistGalleryData(video = currentVideo, pages = pages)
        galleryLiveData.postValue(galleryData)
    }

    fun pageIndexForPosition(position: Int): Int {
        val source = pagedListLiveData.value?.dataSource as? EpisodeSource? ?: return -1

        if (!source.pageIndex.isReady) {
            return -1
        }

        return source.pageIndex.findPageIndex(position)
    }

    /**
     * Unlike findPagePosition, this gives the page's place in the gallery page list, not its first
     * flat episode position.
     */
    fun indexOfPage(page: PlaylistGalleryPage): Int {
        return galleryData.pages?.indexOf(page) ?: -1
    }

    /**
     * Requires gallery pages to be present, the same series id as the last loadEpisodes call, and
     * the video to appear among the loaded items of the current list.
     */
    protected fun containsVideo(video: PlaylistItem): Boolean {
        return !galleryData.isEmpty
                && video.series?.id == currentSeriesId
                && (currentPagedList.value?.indexOf(video) ?: -1) >= 0
    }

    protected fun loadEpisodes(video: PlaylistItem, pageSize: Int) {
        currentSeriesId = video.series?.id
        // Clears the pages before loading, so containsVideo stays false until the new source
        // publishes its pages.
        updateGalleryData(null)

        // Prefetch distance is half the page size, e.g. 10 gives 5 and 1 gives 0.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPageSize(pageSize)
            .setInitialLoadSizeHint(pageSize)
            .setPrefetchDistance(pageSize / 2)
            .build()
        val factory = EpisodeSourceFactory(video)
        val data = LivePagedListBuilder(factory, config).build()
        observeData(data)
    }

    /**
     * The single forwarder is detached from the old LiveData first, so a stale list can never
     * overwrite the new one; observeForever and removeObserver must run on the main thread, and
     * the init block runs this too.
     */
    protected fun observeData(liveData: LiveData<PagedList<PlaylistItem>>) {
        currentPagedList.removeObserver(pagedListObserver)
        currentPagedList = liveData
        currentPagedList.observeForever(pagedListObserver)
    }

    protected fun getRelatedTitle(type: String, size: Int): String {
        // Array index 0 is the singular caption and 1 the plural one, so size 1 picks index 0 and
        // size 3 picks index 1.
        val typePlural = size > 1
        return when (type) {
            "trailer" -> relatedTrailerTitles[if (typePlural) 1 else 0]
            "movie" -> relatedMovieTitles[if (typePlural) 1 else 0]
            else -> relatedTitleFallabck
        }
    }

    protected fun getPageTitle(
        videoCategory: String,
        season: SeasonInfo.Season,
        videosInfo: SeasonInfo,
        type: String
    ): String {
        // A tv_show with two or more seasons gets a numbered title and otherwise the generic show
        // caption; categories not listed here get a numbered title only when type is "series".
        return when (videoCategory) {
            "tv_show" -> when ((videosInfo.seasons?.size ?: 0) > 1) {
                true -> String.format(seasonTitlePattern, season.number)
                false -> showsTitleFallback
            }
            "music" -> videosInfo.name
            "series" -> String.format(seasonTitlePattern, season.number)
            else -> if (type == "series") {
                String.format(seasonTitlePattern, season.number)
            } else pageTitleFallabck
        }
    }

    protected fun isRelatedType(type: String): Boolean {
        return type == "movie" || type == "trailer"
    }

    protected fun onRelatedVideosLoaded(videos: List<PlaylistItem.RelatedVideo>) {}

    class PagedListForwarder(private val destination: MutableLiveData<PagedList<PlaylistItem>>) :
        Observer<PagedList<PlaylistItem>> {

        override fun onChanged(list: PagedList<PlaylistItem>?) {
            // Sets the value directly, which LiveData allows only on the main thread.
            destination.value = list
        }
    }

    /**
     * Flattens the pages into one episode sequence: the key in episodeIds is the flat position and
     * the value is the video id, and pageStarts maps each non-empty page to the flat position of
     * its first episode.
     */
    class PageIndex {
        private var pages: List<PlaylistGalleryPage>? = null
        private val episodeIds = SparseLongArray()
        private val pageStarts = mutableMapOf<PlaylistGalleryPage, Int>()

        var isReady = false
            protected set

        fun getPages(): List<PlaylistGalleryPage>? {
            return pages
        }

        fun setPages(pages: List<PlaylistGalleryPage>) {
            this.pages = pages

            episodeIds.clear()
            pageStarts.clear()
            for (page in pages) {
                // E.g. pages of 3, 4 and 2 episodes start at 0, 3 and 7, for 9 episodes in total.
                val pageStart = episodeIds.size()
                var isFirstElement = true
                for (element in page.elements) {
                    // A page with no elements gets no entry in pageStarts, so indexOfPage returns
                    // -1 for it.
                    if (isFirstElement) {
                        pageStarts[page] = pageStart
                        isFirstElement = false
                    }
                    // Keys run 0, 1, 2, … in order, so valueAt(index) returns the id at that flat
                    // position.
                    episodeIds.append(episodeIds.size(), element.videoId)
                }
            }

            isReady = true
        }

        fun getEpisodeCount(): Int {
            return episodeIds.size()
        }

        fun getEpisodeId(index: Int): Long {
            return episodeIds.valueAt(index)
        }

        fun indexOfEpisode(videoId: Long): Int {
            // Keys equal their indices, so the array index is the flat position; a duplicated id
            // gives the first match.
            return episodeIds.indexOfValue(videoId)
        }

        fun indexOfPage(page: PlaylistGalleryPage): Int {
            return pageStarts[page] ?: -1
        }

        /**
         * Finds a page that potentially contains the episode.
         */
        fun findPageIndex(position: Int): Int {
            // Relies on pageStarts keeping insertion order, which matches page order. With starts
            // 0, 3 and 7: position 5 first finds index 2 (start 7) and steps back to 1; position 8
            // is at or past the last start and gives 2; position 0 finds index 1 and gives 0.
            var pageIndex = pageStarts.values.indexOfFirst { startIndex -> startIndex > position }
            val lastStart = pageStarts.values.lastOrNull()
            pageIndex = when {
                lastStart != null && position >= lastStart -> pageStarts.values.size - 1
                // Reached as 0 or -1 only when no start exceeds the position, which with a
                // position below the last start cannot happen, so the result is -1.
                pageIndex > 0 -> pageIndex - 1
                else -> -1
            }
            return pageIndex
        }
    }

    inner class EpisodeSourceFactory(private val video: PlaylistItem?) :
        DataSource.Factory<Int, PlaylistItem>() {
        /**
         * Each create call returns a new source with an empty PageIndex, so an invalidated source
         * rebuilds its pages from scratch.
         */
        override fun create(): DataSource<Int, PlaylistItem> {
            return EpisodeSource(video)
        }
    }

    inner class EpisodeSource(private val initialVideo: PlaylistItem?) :
        PositionalDataSource<PlaylistItem>() {
        val pageIndex = PageIndex()

        override fun loadInitial(
            params: LoadInitialParams,
            callback: LoadInitialCallback<PlaylistItem>
        ) {
            // The null-video source used by mEmptyData reports an empty list of size 0 without any
            // network call.
            if (initialVideo == null) {
                callback.onResult(emptyList(), 0, 0)
                return
            }

            try {
                mutableStub.postValue(Stub(true, true))

                // Pages must be built before the count and ids below can be read; loadPages makes
                // blocking network calls on the paging thread.
                loadPages(pageIndex, initialVideo)
                updateGalleryData(pageIndex.getPages())

                // E.g. 25 episodes, requested start 20 and page size 10 give end 25 and start 20,
                // so 5 videos are fetched and the other 20 positions stay placeholders.
                val end = min(
                    pageIndex.getEpisodeCount(),
                    params.requestedStartPosition + params.pageSize
                )
                val start = max(0, params.requestedStartPosition)
                val videos = loadVideos(start, end - start)
                mutableStub.postValue(null)
                callback.onResult(videos, start, pageIndex.getEpisodeCount())
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                // The retry runs on Dispatchers.Default with the same params and callback once
                // runPendingActions is called.
                pendingActions.add {
                    CoroutineScope(Dispatchers.Default).launch {
                        loadInitial(params, callback)
                    }
                }
                mutableStub.postValue(Stub(error = throwable))
            }
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<PlaylistItem>) {
            try {
                // The placeholder total was fixed in loadInitial, so the range must fall inside
                // that episode count.
                callback.onResult(loadVideos(params.startPosition, params.loadSize))
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                pendingActions.add {
                    CoroutineScope(Dispatchers.Default).launch {
                        loadRange(params, callback)
                    }
                }
                mutableStub.postValue(Stub(error = throwable))
            }
        }

        protected fun loadPages(merger: PageIndex, initialVideo: PlaylistItem) {
            val related = initialVideo.content.relatedVideos.toMutableList()
            onRelatedVideosLoaded(related)

            // Get galleries of related movies and trailers.
            val relatedGroups = mutableMapOf<String, MutableList<Long>>()
            for (video in related) {
                // Groups related ids by type in the order each type first appears, which fixes the
                // order of the related pages.
                relatedGroups.getOrPut(video.type, { mutableListOf() })
                    .add(video.id)
            }
            val category = mCategoryRegistry.findCategory(initialVideo)
            val pages = relatedGroups
                .map { (type, ids) ->
                    if (isRelatedType(type)) {
                        val elements = ids
                            .map(::PlaylistGalleryElement)
                        val page = RelatedPage(getRelatedTitle(type, elements.size), elements)
                        page
                    } else null
                }
                .filterNotNull()
            val resultPages = mutableListOf<PlaylistGalleryPage>()
            resultPages.addAll(pages)
            // Non-episodes get only related pages, so their flat positions cover only the related
            // videos.
            if (!initialVideo.isEpisode) {
                merger.setPages(resultPages)
                return
            }

            // Find all season galleries of the watching episode.
            val videoSeries = initialVideo.series!!
            val request = api.seasonInfo(videoSeries.id.toString())
            // Blocks the calling thread; a failed response throws, and loadInitial catches it as a
            // load error.
            val task = runBlocking { apiManager.handle(request) }
            if (!task.isSuccess) {
                throw IllegalStateException(task.error)
            }

            val videosInfo = task.value
            // Only the first SeasonInfo entry is used, and season pages are added after the
            // related pages.
            val ownSeasonInfo = videosInfo?.firstOrNull()
            ownSeasonInfo?.applyFallbackCategory(initialVideo.content.type)
            val seasonPages = buildSeasonPages(category, ownSeasonInfo, initialVideo.content.type)
            resultPages.addAll(seasonPages)

            merger.setPages(resultPages)
        }

        protected fun buildSeasonPages(
            initialVideoCategory: Category,
            videosInfo: SeasonInfo?,
            type: String
        ): List<PlaylistGalleryPage> {
            // A missing SeasonInfo or season list produces no season pages.
            val seasons = videosInfo?.seasons ?: return emptyList()
            return seasons
                .map { season ->
                    val episodes = season.episodes?.map { episode ->
                        PlaylistGalleryElement(episode.id, episode.episode)
                    }
                    // Seasons whose episode list is null or empty yield no page; the page class
                    // depends on the category name: music, tv_show or any other.
                    if (episodes != null && episodes.isNotEmpty()) {
                        val title = getPageTitle(initialVideoCategory.name, season, videosInfo, type)
                        when (initialVideoCategory.name) {
                            "music" -> MusicPage(title, episodes)
                            "tv_show" -> ShowPage(title, episodes)
                            else -> SeasonPage(title, episodes)
                        }
                    } else null
                }
                .filterNotNull()
        }

        /**
         * Joins the episode ids at flat positions [position, position + count) with commas, e.g.
         * ids 11, 12, 13 give "11,12,13"; a count of 0 gives an empty string.
         */
        protected fun buildIdList(position: Int, count: Int): String {
            val end = position + count
            val ids = StringBuilder()
            for (i in position until end) {
                if (ids.isNotEmpty()) {
                    ids.append(',')
                }
                ids.append(pageIndex.getEpisodeId(i))
            }
            return ids.toString()
        }

        protected fun loadVideos(position: Int, count: Int): List<PlaylistItem> {
            val ids = buildIdList(position, count)
            // An empty range makes no request.
            if (ids.isEmpty()) {
                return emptyList()
            }

            val request = api.videoList(ids)
            // Blocks the paging thread; a failure throws to loadInitial or loadRange, which queue
            // the retry.
            val task = runBlocking { apiManager.handle(request) }
            if (!task.isSuccess) {
                throw IllegalStateException(task.error)
            }

            return task.value!!
        }
    }

    companion object
}
