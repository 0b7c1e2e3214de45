/*
 * Drives a search screen through three states: search history at first, suggestions while typing,
 * and results once a query is submitted. Each entry point sets the state, gets a LiveData source
 * from SearchManager and passes it to setSource. setSource swaps that source into resultsMediator,
 * so observers follow only the latest request. The state and query text are kept so that
 * retryLastState can repeat the last request. Finished, non-failed suggest or search data reports
 * its videos to analytics, and an account listener updates bookmark flags in the held search
 * results.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.livedata.setIfChanged
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.SearchManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.CellLarge
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.objects.search.SearchData
import ru.pelraro.channel.objects.video.OnAirItem
import ru.pelraro.channel.objects.video.PlaylistItem

open class OpenSearchViewModel : AbstractViewModel() {

    enum class States {
        INITIAL, SUGGEST, RESULT
    }

    private val stateData = MutableLiveData<States>()
    protected val mManager: SearchManager by inject()
    protected val mMediaManager: MediaManager by inject()
    protected val mAccountManager: AccountManager by inject()
    protected val mSystemManager: SystemManager by inject()

    private val accountListener = AccountChangeListener()
    val keyboardVisibility by lazy { mSystemManager.keyboardState }

    val limit = ValueLiveData(2)
    private val queryText = ValueLiveData("")

    /**
     * Held apart from currentSource so that bookmark changes still reach the search results while
     * suggestions or history are showing.
     */
    protected var searchResults: LiveData<LoadableWrapper<SearchData>>? = null
        private set
    private var suggestSource: LiveData<LoadableWrapper<SearchData>>? = null
    private var initialSource: LiveData<LoadableWrapper<SearchData>>? = null
    private var currentSource: LiveData<LoadableWrapper<SearchData>>? = null
    val resultsMediator = MediatorLiveData<LoadableWrapper<SearchData>>()

    val state: LiveData<States>
        get() = stateData

    val query: ValueLiveData<String>
        get() = queryText

    val account: LiveData<Account> = mAccountManager.accountLiveData

    init {
        // Runs before any observer attaches, so the state starts as INITIAL and the mediator
        // already carries the history source.
        reset()
        mAccountManager.addListener(accountListener)
    }

    fun loadPlaylistItem(video: PlaylistItem, favorite: Boolean): LiveData<LoadableWrapper<PlaylistItem>> =
            mAccountManager.bookmark(video, favorite)

    fun search(text: String) {
        setState(States.RESULT)
        val query = mManager.buildQuery(text)
        // Stores the text as built by the manager rather than the raw input, so a retry repeats
        // the same query.
        queryText.value = query.value
        // The query heads the history from now on.
        mManager.saveQuery(query)
        searchResults = mManager.searchList(query.value)
        setSource(searchResults)
    }

    fun requestSuggestions(text: String) {
        // Input shorter than two characters changes nothing: for "a", the previous state, query
        // text and source all stay in place.
        if (text.length < 2) return
        setState(States.SUGGEST)
        queryText.value = text
        suggestSource = mManager.suggestList(text)
        setSource(suggestSource)
    }

    open fun loadInitial() {
        setState(States.INITIAL)
        initialSource = mManager.historyList()
        setSource(initialSource)
    }

    fun reset() = loadInitial()

    fun retry() = retryLastState()

    fun retryLastState() {
        val value = state.value
        when (value) {
            States.INITIAL -> reset()
            // Starting queryText at "" keeps this non-null. A retry in RESULT runs search again,
            // so the query is saved again and a fresh source replaces the old one.
            States.RESULT -> search(queryText.value!!)
            States.SUGGEST -> requestSuggestions(queryText.value!!)
            null -> Unit
        }
    }

    fun removeQuery(query: Query) {
        mManager.removeQuery(query)
        // Edits the cached history list in place. Reattaching the current source makes the
        // mediator take the source's value again, so observers get the shortened list.
        initialSource?.value?.value?.history?.remove(query)
        setSource(currentSource)
    }

    open fun playItem(video: PlaylistItem) {
        // Analytics is recorded only when the current source has finished in IDLE, under the block
        // that matches its data type. Playback changes in every case.
        currentSource?.value?.let {
            if (it.state == LoadableWrapper.States.IDLE) {
                it.value?.let {
                    when (it.type) {
                        SearchData.Types.suggest -> analytics.trackVideoSelected(Blocks.suggest, video)
                        SearchData.Types.search -> analytics.trackVideoSelected(Blocks.search, video)
                        else -> Unit
                    }
                }
            }
        }
        mMediaManager.changeCurrent(video)
    }

    protected open fun setState(newState: States) {
        // Returns early on the same enum instance; otherwise setIfChanged decides whether
        // observers are notified.
        if (state.value === newState) {
            return
        }
        stateData.setIfChanged(newState)
    }

    protected fun setSource(source: LiveData<LoadableWrapper<SearchData>>?) {
        // The old source is detached before the swap, so at most one source feeds the mediator. A
        // null source leaves the mediator holding its last value.
        currentSource?.let {
            resultsMediator.removeSource(it)
        }
        currentSource = source
        source?.let {
            resultsMediator.addSource(source) {
                resultsMediator.value = it
                // Every emission is forwarded. Only finished ones are checked for analytics, and
                // ERROR results are excluded through failed.
                if (LoadableWrapper.isIdleOrError(it.state)) {
                    val failed = it.state == LoadableWrapper.States.ERROR
                    it.value?.let {
                        when (it.type) {
                            SearchData.Types.suggest -> if (!failed) it.videos.forEach { analytics.addToBlock(session, Blocks.suggest, it) }
                            SearchData.Types.search -> if (!failed) it.videos.forEach { analytics.addToBlock(session, Blocks.search, it) }
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    fun onItemClick(obj: AbstractObject) {
        // OnAirItem clicks count toward the suggest block. A CellLarge counts toward search only
        // when its data is a PlaylistItem. Any other object is ignored.
        when (obj) {
            is OnAirItem -> {
                analytics.trackVideoClick(session, Blocks.suggest, obj.item)
            }
            is CellLarge<*> -> {
                val item = obj.data as? PlaylistItem ?: return
                analytics.trackVideoClick(session, Blocks.search, item)
            }
        }
    }


    inner class AccountChangeListener : AccountManager.AccountListener {

        override fun onAccountChanged() {
        }

        override fun onBookmarkChanged(video: PlaylistItem, favorite: Boolean) {
            // Update the bookmark flag of the matching video in the current search results
            val data = searchResults?.value?.value
            // Matches by contentId. If there are no loaded results or no match, nothing changes.
            val item = data?.videos?.find { it.contentId == video.contentId }
            item?.metadata?.isFavorite = favorite
        }

    }

    companion object


}
