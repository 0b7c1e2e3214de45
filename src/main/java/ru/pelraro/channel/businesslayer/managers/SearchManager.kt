/*
 * Builds the LiveData streams behind the search screens: recent history, full search results and
 * suggestions, plus saving and removing stored queries through QueryRepository. Each list method
 * puts a SearchData inside a LoadableWrapper, wraps that in ValueLiveData, marks it loading and
 * returns at once. A coroutine then calls the API through apiManager.handle, drops videos flagged
 * not found, merges the rest with the playlist, trims to the limit and posts the wrapper. On
 * failure the response error is stored on the wrapper instead.
 */
package ru.pelraro.channel.businesslayer.managers

import androidx.lifecycle.LiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.get
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.helpers.PlaylistMerger
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.search.QueryRepository
import ru.pelraro.channel.businesslayer.providers.CategoryProvider
import ru.pelraro.channel.businesslayer.providers.SearchAvailability
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.objects.search.SearchData

class SearchManager(
    protected val mApi: IChannelApi
) : BaseManager() {

    protected val mediaMerger: PlaylistMerger by inject()
    // Taken at construction: Koin's inject is not thread-safe, and the history's first read (on
    // the IO dispatcher) racing a search's save (on main) made two repositories, losing the query.
    protected val mSearchRepository: QueryRepository = get()

    companion object {

    }

    private val searchProvider: SearchAvailability by inject()

    val categoryProvider: CategoryProvider by inject()

    val accountManager: AccountManager by inject()

    init {
        // Categories are reloaded whenever the profile changes
        accountManager.profileState.addListener { categoryProvider.invalidate() }
    }

    /**
     * Looks up a stored query by its text. The non-null assertion throws NullPointerException when
     * the repository has no match, so callers should pass only text that was saved.
     */
    fun buildQuery(queryValue: String): Query {
        return mSearchRepository.findByName(queryValue)!!
    }

    /**
     * Posts up to two values. The first is an early copy of the local history, still marked
     * loading. The second is the final wrapper, with history merged from local and server entries.
     */
    fun historyList(limit: Int = 3): LiveData<LoadableWrapper<SearchData>> {
        val data = SearchData("", SearchData.Types.history)
        val wrapper = LoadableWrapper<SearchData>().also { it.value = data }
        val liveData = ValueLiveData(wrapper)
        wrapper.startLoading()
        getScope().launch {
            // The linked set removes duplicates by Query equality and keeps insertion order, so
            // local entries stay ahead of server ones. For example, local [a, b] plus server [b,
            // c] gives a, b, c before trimming.
            var recent = linkedSetOf<Query>()
            val dbEntries = getRecentQueries(limit)
            // Locally stored queries are posted before the server responds
            if (dbEntries.isNotEmpty()) {
                recent.addAll(dbEntries)
                data.history.addAll(recent)
                data.trimTo(limit)
                // A separate copy is posted, since data keeps changing on this coroutine.
                val early = SearchData("", SearchData.Types.history)
                early.history.addAll(recent)
                early.trimTo(limit)
                liveData.postValue(LoadableWrapper<SearchData>().also {
                    it.value = early
                    it.startLoading()
                })
            }

            // Categories are fetched before the API call, so the suggest request waits on them.
            // They are added whether or not the request succeeds.
            categoryProvider.getCategories().let {
                data.categories.addAll(it)
            }

            val call = mApi.suggest(limit)
            val response = apiManager.handle(call)
            when {
                response.isSuccess -> {
                    response.value?.let {
                        recent.addAll(it.toQueries())
                        // The history is rebuilt from the merged set. Without the clear, the local
                        // entries added earlier would appear twice.
                        data.history.clear()
                        data.history.addAll(recent)

                        it.videos?.let { videos ->
                            var filteredVideos = videos.filterNot { it.getNotFound() }
                            filteredVideos = mediaMerger.mergeWithPlaylist(filteredVideos)
                            data.videos.addAll(filteredVideos)
                        }
                        // Loading is reset only when the response carries a body.
                        wrapper.reset()
                    }
                }

                else -> {
                    // On failure the history still holds any local entries, and they are posted
                    // along with the error.
                    wrapper.error = response.error
                }
            }
            data.trimTo(limit)
            // This replaces the early copy with the full result: merged history, categories and
            // videos.
            liveData.postValue(wrapper)
        }

        return liveData
    }

    fun saveQuery(query: Query) {
        mSearchRepository.save(query)
    }

    fun removeQuery(query: Query) {
        mSearchRepository.remove(query)
    }

    /**
     * Runs on the caller's thread; historyList calls it from inside its coroutine. A null result
     * becomes an empty list, and null entries are dropped.
     */
    fun getRecentQueries(count: Int) = mSearchRepository.findRecent(count).orEmpty().filterNotNull()

    /**
     * Requests up to limit results from offset 0. Only the video list is filled; queries and
     * history stay empty.
     */
    fun searchList(query: String, limit: Int = 100): LiveData<LoadableWrapper<SearchData>> {
        val data = SearchData(query, SearchData.Types.search)
        val wrapper = LoadableWrapper<SearchData>()
        wrapper.value = data
        val liveData = ValueLiveData(wrapper)
        wrapper
            .startLoading()
        GlobalScope.launch {
            val call = mApi.search(limit, 0, data.query)
            val response = apiManager.handle(call)
            when {
                response.isSuccess -> {

                    response.value?.let { result ->
                        result.videos?.let {
                            val filteredList = it.filterNot { it.getNotFound() }
                            val mergedList = mediaMerger.mergeWithPlaylist(filteredList)
                            data.videos.addAll(mergedList)
                        }
                        wrapper.reset()
                    }

                }

                else -> {
                    wrapper.error = response.error
                }
            }
            // Trimming also runs on failure, when the data holds only what was set before the
            // call.
            data.trimTo(limit)

            liveData.postValue(wrapper)
        }
        return liveData
    }

    /**
     * Fills both suggested queries and videos from a single suggest call, which receives the typed
     * text as q.
     */
    fun suggestList(query: String, limit: Int = 5): LiveData<LoadableWrapper<SearchData>> {
        val data = SearchData(query, SearchData.Types.suggest)
        val wrapper = LoadableWrapper<SearchData>().also { it.value = data }
        val liveData = ValueLiveData(wrapper)
        wrapper
            .startLoading()
        GlobalScope.launch {
            // Unlike the history call, this one passes the typed text as q.
            val call = mApi.suggest(limit, q = data.query)
            val response = apiManager.handle(call)
            when {
                response.isSuccess -> {
                    response.value?.let { result ->
                        data.queries.addAll(result.toSuggests())
                        result.videos?.let {
                            val filteredList = it.filterNot { it.getNotFound() }
                            val mergedList = mediaMerger.mergeWithPlaylist(filteredList)
                            data.videos.addAll(mergedList)
                        }
                        wrapper.reset()

                    }

                }

                else -> {
                    wrapper.error = response.error
                }
            }
            data.trimTo(limit)


            liveData.postValue(wrapper)
        }
        return liveData
    }

}
