/*
 * A search screen fragment. Text typed into the query field asks the view model for suggestions
 * after a 600 ms pause, and the keyboard search action asks for a full search at once. The view
 * model's state LiveData switches the field between editable suggest mode and locked RESULT mode.
 * Each value from resultsMediator is flattened by buildResultItems into captions, history,
 * categories, queries and video cells for a grid adapter, while a stub widget shows loading, error
 * and empty states. The holder exists only between onCreateView and onDestroyView, and the
 * impression tracker exists only between onStart and onStop. A query survives recreation through
 * the saved-state bundle only while in RESULT.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.features.search.DrawableResourceIds
import ru.pelraro.channel.features.search.SearchDimensions
import ru.pelraro.channel.features.search.SearchLayout
import ru.pelraro.channel.features.search.SearchResourceIds
import ru.pelraro.channel.features.search.SearchStrings
import ru.pelraro.channel.features.search.SearchViewIds
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Caption
import ru.pelraro.channel.objects.Cell
import ru.pelraro.channel.objects.CellLarge
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.objects.search.SearchData
import ru.pelraro.channel.objects.video.OnAirItem
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.SearchAdapter
import ru.pelraro.channel.presentationlayer.adapters.GridSpanSizeLookup
import ru.pelraro.channel.presentationlayer.adapters.SpacingItemDecoration
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder
import ru.pelraro.channel.presentationlayer.models.OpenSearchViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.StubWidget
import ru.pelraro.channel.presentationlayer.widgets.extensions.createGridLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.misc.ImpressionTracker

/**
 * The default argument casts the base view model class to KClass<K>, so a subclass with a
 * different view model type must pass its own class.
 */
open class OpenSearchFragment<K : OpenSearchViewModel>(clazz: KClass<K> = OpenSearchViewModel::class as KClass<K>) : BaseFragment<K>(clazz, Screens.search),
    SearchAdapter.Listener {

    /**
     * One instance serves as both the text watcher and the editor action listener. It is
     * registered for text changes only while the state is not RESULT.
     */
    protected val searchTextWatcher: SearchTextWatcher = SearchTextWatcher()

    /**
     * A single shared instance lets removeCallbacks cancel a pending debounced search before a new
     * one is posted.
     */
    protected val searchRunnable: SearchRunnable = SearchRunnable()

    private val clearClickListener: ClearClickListener = ClearClickListener()

    /**
     * Created in onStart and nulled in onStop. Every use goes through a safe call, so its calls do
     * nothing while the fragment is stopped.
     */
    private var impressionTracker: ImpressionTracker<AbstractObject>? = null

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    protected var holder: SearchViews? = null

    /**
     * Built on first access, which normally happens in setupRecycler. The fragment passes itself
     * as the click listener.
     */
    protected open val mAdapter: SearchAdapter by lazy { SearchAdapter(layoutInflater, this) }

    /**
     * These captions are lazy because getString needs an attached context. The same Caption
     * instances are reused on every rebuild of the result list.
     */
    protected val mCaptionVideos by lazy { Caption(getString(SearchStrings.caption_search_videos)) }

    protected val mCaptionVideosPopular by lazy { Caption(getString(SearchStrings.caption_search_videos_popular)) }

    protected val mCaptionHistory by lazy { Caption(getString(SearchStrings.caption_search_history)) }

    /**
     * Throws if called outside the view's lifetime. Code that can run later, such as
     * SearchRunnable and the submitList callback, reads the nullable holder instead.
     */
    protected open fun holder(): SearchViews = holder!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        val v = inflateLayout(inflater, container, SearchLayout.content_search)
        initHolder(v)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the references to the destroyed views.
        holder = null
    }

    protected open fun initHolder(v: View) {
        holder = createHolder(v)
    }

    /**
     * Subclasses can override this to return a SearchViews subclass with extra views.
     */
    protected open fun createHolder(v: View): SearchViews {
        return SearchViews(v)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save query only when available to restore
        if (viewModel.state.value == OpenSearchViewModel.States.RESULT) {
            putQuery(outState, viewModel.query.value)
        }
    }

    override fun onStart() {
        impressionTracker = ImpressionTracker<AbstractObject> {
            viewModel.onItemClick(it)
        }
        impressionTracker?.attach(holder().mRecycler)
        super.onStart()
    }

    override fun onStop() {
        // Hides the keyboard before the view becomes invisible.
        setKeyboardVisibility(false)
        impressionTracker?.detach(holder().mRecycler)
        impressionTracker = null
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        holder().mQuery.setOnEditorActionListener(searchTextWatcher)
        ViewUtils.setVisible(holder().shadow, !isTablet)
        // The watcher is removed first so it is never registered twice. In RESULT it stays
        // removed, so text set programmatically does not post a debounced suggestion request. In
        // RESULT the field is disabled and the hover overlay and clear button are shown.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            holder().mQuery.removeTextChangedListener(searchTextWatcher)
            holder().mQuery.isEnabled = state != OpenSearchViewModel.States.RESULT
            ViewUtils.setVisible(holder().queryHover, state == OpenSearchViewModel.States.RESULT)
            ViewUtils.setVisible(holder().clearButton, state == OpenSearchViewModel.States.RESULT)
            if (state == OpenSearchViewModel.States.RESULT) {
                setKeyboardVisibility(false)
            } else {
                holder().mQuery.addTextChangedListener(searchTextWatcher)
            }
        })
        viewModel.limit.observe(viewLifecycleOwner, IntegerObserver)
        viewModel.resultsMediator.observe(viewLifecycleOwner, Observer { state ->
            onSearchResult(state)
        })
        configureLayout().apply()
        observeKeyboardVisibility(viewModel.keyboardVisibility)
        // A restored query goes through setQuery, which starts a search and fills the field.
        val query = restoreQuery(savedInstanceState)
        if (query != null) setQuery(query)
        // The first account value only records its success flag. Later values call retry only when
        // the flag flips, e.g. false then true triggers one retry, and further true values do
        // nothing.
        viewModel.account.observe(viewLifecycleOwner, object : Observer<Account> {

            private var lastState: Boolean? = null

            override fun onChanged(account: Account) {
                if (lastState == null) {
                    lastState = account.isSuccessState
                }
                if (lastState != account.isSuccessState) {
                    lastState = account.isSuccessState
                    viewModel.retry()
                }
            }
        })
    }

    protected open fun restoreQuery(bundle: Bundle?): String? {
        // During recreation only the saved query counts, returning null if absent. On first
        // creation the query comes from the arguments, then from the deeplink's "q" parameter.
        val query = if (bundle != null) getQuery(bundle) ?: return null else getQuery(arguments)
        if (query != null) return query
        // Check deeplink query
        val deeplink = getDeeplink(arguments)
        if (deeplink != null) {
            return deeplink.getParam("q")
        }
        return null
    }

    protected open fun onSearchResult(state: LoadableWrapper<SearchData>) {
        // A mutable copy is needed because addLoadableStub may append to it.
        val items = buildResultItems(state).toMutableList()
        // An empty list shows the state in the stub widget. Otherwise the widget is hidden and the
        // loadable state is added to the list itself.
        if (items.isEmpty()) {
            showStub(state)
        } else {
            Stub.addLoadableStub(state, items, true)
            showStub(null)
        }
        // Pending impression tasks belong to the old list, so they are cleared before the new one
        // is submitted.
        impressionTracker?.clearTasks()
        submitResults(items)
    }

    protected open fun submitResults(items: List<AbstractObject>) {
        // The scroll runs after the list diff is committed. It uses the nullable holder because
        // the view may be gone by then.
        mAdapter.submitList(items) { ViewUtils.smoothScrollToPosition(holder?.mRecycler, 0) }
    }

    protected open fun showStub(result: LoadableWrapper<SearchData>?) {
        // Null hides the stub widget entirely.
        if (result == null) {
            holder().stub.showNone()
            return
        }
        val stub = holder().stub
        when (result.state) {
            LoadableWrapper.States.LOADING -> {
                stub.clear()
                stub.showPending()
            }
            // Error shows a retry action whose listener calls retryLastState.
            LoadableWrapper.States.ERROR -> {
                stub.setImage(DrawableResourceIds.ic_stub_critical)
                stub.setMessage(SearchStrings.text_search_error)
                stub.setHint(SearchStrings.text_search_error_hint)
                stub.setSubmitAction(SearchStrings.text_search_retry, clearClickListener)
                stub.showMessage()
            }
            else -> {
                // An empty history result clears the widget and shows its message view without
                // setting an image or text. Any other empty result shows the empty-search message.
                when (result.value?.type) {
                    SearchData.Types.history -> stub.clear()
                    else -> {
                        stub.setImage(DrawableResourceIds.ic_stub_pitty)
                        stub.setMessage(SearchStrings.text_search_empty)
                        stub.setHint(SearchStrings.text_search_empty_hint)
                    }
                }
                // Zero and null remove any retry action left over from an earlier error.
                stub.setSubmitAction(0, null)
                stub.showMessage()
            }
        }
    }

    protected open fun setupRecycler() {
        val recycler = holder().mRecycler
        val offsetAccounts = getDimensionSize(SearchDimensions.account_last_seen_edge_offset)
        val offsetBetweenAccounts = getDimensionSize(SearchDimensions.account_last_seen_horizontal_offset)
        val offsetBetweenSections = getDimensionSize(SearchDimensions.account_last_seen_vertical_offset)
        // The column count comes from resources, so it can differ by configuration.
        val columns = recycler.resources.getInteger(SearchResourceIds.recycler_search_columns)
        val layoutManager = createGridLayoutManager(requireContext(), columns)
        layoutManager.spanSizeLookup = FullWidthSpanSizeLookup(mAdapter, layoutManager)
        // Keeps at most one decoration when setup runs again on the same recycler.
        if (recycler.itemDecorationCount > 0) {
            recycler.removeItemDecorationAt(0)
        }
        recycler.addItemDecoration(SectionSpacingDecoration(offsetAccounts, offsetBetweenAccounts, offsetBetweenSections))
        recycler.layoutManager = layoutManager
        recycler.adapter = mAdapter
    }

    /**
     * Tapping a history entry fills the field and runs that search.
     */
    override fun onItemClick(view: View, history: Query) {
        setQuery(history.value)
    }

    override fun onRemoveClick(view: View, item: Query) {
        viewModel.removeQuery(item)
    }

    /**
     * Three view ids are handled here and return true. Every other id falls through to the base
     * implementation.
     */
    override fun isOrientationLocked(viewId: Int): Boolean {
        when (viewId) {
            // The hover overlay is visible only in RESULT. Tapping it requests suggestions for the
            // current text and reopens the keyboard.
            SearchViewIds.query_hover -> {
                search(holder().mQuery.text.toString())
                holder().mQuery.requestFocus()
                setKeyboardVisibility(true, holder().mQuery)
                return true
            }
            SearchViewIds.up -> {
                navigateHome()
                return true
            }
            // Empties the field, resets the view model and refocuses the field with the keyboard
            // shown.
            SearchViewIds.clear -> {
                holder().mQuery.setText("")
                holder().mQuery.setSelection(0)
                viewModel.reset()
                holder().mQuery.requestFocus()
                setKeyboardVisibility(true, holder().mQuery)
                return true
            }
        }
        return super.isOrientationLocked(viewId)
    }

    protected open fun navigateHome() {
        // popBackStack returns false when there is nothing to pop. Home is then opened with the
        // search destination popped inclusively, so search is not left beneath it.
        if (!findNavController().popBackStack()) {
            val options = NavOptions
                .Builder()
                .setPopUpTo(SearchViewIds.search, true)
                .build()
            findNavController().navigate(SearchViewIds.home, null, options)
        }
    }

    override fun handleBackPress(): Boolean {
        // Back in RESULT returns to suggestions for the same text. In SUGGEST it clears the text
        // instead: the attached watcher then posts the runnable, and 600 ms later search("") calls
        // reset. Other states use the base handling.
        when (viewModel.state.value) {
            OpenSearchViewModel.States.RESULT -> {
                search(holder().mQuery.text.toString())
                holder().mQuery.requestFocus()
                setKeyboardVisibility(true, holder().mQuery)
                return true
            }
            OpenSearchViewModel.States.SUGGEST -> {
                holder().mQuery.setText("")
                holder().mQuery.setSelection(0)
                holder().mQuery.requestFocus()
                return true
            }
            else -> {}
        }
        return super.handleBackPress()
    }

    protected fun search(query: String) {
        // Text such as "   " counts as blank and resets instead of requesting suggestions.
        if (query.isBlank()) {
            viewModel.reset()
        } else {
            viewModel.requestSuggestions(query)
        }
    }

    override fun onStubClick(view: View, stub: Stub) {
        viewModel.retryLastState()
    }

    override fun onItemClick(image: View?, person: Person) {
        // do nothing
    }

    /**
     * Items come in a fixed order: history, categories, queries, then videos, whose form depends
     * on the data type. Example: type suggest with one query and two videos gives [query, videos
     * caption, OnAirItem, OnAirItem]. Any type other than history or suggest adds CellLarge items
     * with no caption.
     */
    protected open fun buildResultItems(state: LoadableWrapper<SearchData>): List<AbstractObject> {
        val items: MutableList<AbstractObject> = mutableListOf()
        state.value?.let { data ->
            if (data.history.isNotEmpty()) {
                items.add(mCaptionHistory)
                items += data.history
            }
            items += data.categories
            items += data.queries
            if (data.videos.isNotEmpty()) {
                when (data.type) {
                    SearchData.Types.history -> {
                        items.add(mCaptionVideosPopular)
                        data.videos.forEachIndexed { index, video ->
                            items += Cell(index, video)
                        }
                    }
                    SearchData.Types.suggest -> {
                        items.add(mCaptionVideos)
                        data.videos.forEachIndexed { _, video ->
                            items += OnAirItem(video)
                        }
                    }
                    else -> {
                        data.videos.forEachIndexed { index, video ->
                            items += CellLarge(index, video)
                        }
                    }
                }
            }
        }
        return items
    }

    override fun onItemClick(view: View, video: PlaylistItem) {
        // Only items that pass checkAvailable are played, and only then does navigation go home.
        if (checkAvailable(video)) {
            viewModel.playItem(video)
            findNavController().navigate(SearchViewIds.home)
        }
    }

    override fun onItemAction(view: View, video: PlaylistItem, action: PlaylistItemHolder.IListener.Actions) {
        when (action) {
            PlaylistItemHolder.IListener.Actions.bookmark -> {
                // Requests the opposite of the item's current bookmark flag.
                toggleBookmark(video, !video.metadata.isBookmarked)
            }
            else -> {}
        }
    }

    /**
     * Set query item
     */
    protected fun setQuery(query: String) {
        // Cancels a pending debounced search so it cannot follow the explicit one. If the watcher
        // is still attached, setText posts the runnable again, and that run skips searching once
        // the state is RESULT.
        holder().mQuery.removeCallbacks(searchRunnable)
        viewModel.search(query)
        holder().mQuery.setText(query)
        // Puts the cursor at the end of the new text.
        holder().mQuery.setSelection(query.length)
    }

    override fun onBookmarkChanged(item: PlaylistItem, bookmark: Boolean) {
        // Only CellLarge entries are matched, so Cell and OnAirItem rows are not refreshed.
        // indexOfFirst returns -1 when nothing matches, which equals NO_POSITION.
        val position = mAdapter.currentList
            .indexOfFirst { it is CellLarge<*> && it.data == item }
        if (position != RecyclerView.NO_POSITION) {
            mAdapter.notifyItemChanged(position)
        }
    }

    override fun createBookmarkRequest(item: PlaylistItem, bookmark: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        return viewModel.loadPlaylistItem(item, bookmark)
    }

    inner class SearchTextWatcher : TextWatcher, TextView.OnEditorActionListener {

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            // empty
        }

        /**
         * Each edit cancels the pending run and reposts it. Typing "abc" quickly therefore
         * triggers one search, 600 ms after the last letter.
         */
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            holder().mQuery.removeCallbacks(searchRunnable)
            holder().mQuery.postDelayed(searchRunnable, 600)
        }

        override fun afterTextChanged(editable: Editable?) {
        }

        override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Returns true only for the search action, leaving other actions to default handling.
            // Empty text is consumed without searching.
            val search = actionId == EditorInfo.IME_ACTION_SEARCH
            if (search) {
                if (textView.text.isNotEmpty()) {
                    holder().mQuery.removeCallbacks(searchRunnable)
                    viewModel.search(textView.text.toString())
                }
            }
            return search
        }
    }

    inner class SearchRunnable : Runnable {

        override fun run() {
            // The nullable holder guards against running after the view is destroyed. Nothing is
            // searched while in RESULT.
            holder?.mQuery?.let {
                if (viewModel.state.value != OpenSearchViewModel.States.RESULT) {
                    search(it.text.toString())
                }
            }
        }
    }

    inner class ClearClickListener : View.OnClickListener {

        override fun onClick(views: View) {
            viewModel.retryLastState()
        }
    }

    private object IntegerObserver : Observer<Int?> {

        override fun onChanged(actualLimit: Int?) {
            when (actualLimit) {
                1, 2 -> Unit
                else -> Unit
            }
        }
    }

    class FullWidthSpanSizeLookup(adapter: AbstractAdapter, manager: GridLayoutManager) : GridSpanSizeLookup(adapter, manager) {

        /**
         * View types 4 and 5 take one span each, and every other type fills the row. With 3
         * columns, a type 4 item takes a third of the width.
         */
        override fun spanSizeForViewType(type: Int): Int {
            return when (type) {
                4, 5 -> 1
                else -> manager.spanCount
            }
        }
    }

    open class SectionSpacingDecoration(offset: Int, offsetBetweenItems: Int, verticalOffset: Int) : SpacingItemDecoration(offset, offsetBetweenItems, verticalOffset) {

        /**
         * View types 2 and 3 get no spacing. All other types follow the base rule.
         */
        override fun isSkippedItem(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): Boolean {
            return when (adapter.getItemViewType(position)) {
                2, 3 -> true
                else -> super.isSkippedItem(adapter, position)
            }
        }

        override fun applyOffsets(rect: Rect, recycler: RecyclerView, position: Int) {
            // Type 7 gets no offset at position 0. At any later position it gets only a top offset
            // of verticalOffset, and its other sides are set to zero.
            when (getItemViewTypeAt(recycler, position)) {
                7 -> {
                    val firstItem = position == 0
                    if (!firstItem) {
                        rect.set(0, verticalOffset, 0, 0)
                    }
                }
                else -> super.applyOffsets(rect, recycler, position)
            }
        }
    }

    open class SearchViews(v: View) {

        /**
         * Each lookup asserts non-null, so constructing this with a layout missing any of these
         * ids throws at once.
         */
        val clearButton: View = v.findViewById(SearchViewIds.clear)!!

        val mQuery: EditText = v.findViewById(SearchViewIds.query)!!

        val queryHover: View = v.findViewById(SearchViewIds.query_hover)!!

        val mRecycler: RecyclerView = v.findViewById(SearchViewIds.recycler)!!

        val stub: StubWidget = v.findViewById(SearchViewIds.stub)!!

        val toolbar: View = v.findViewById(SearchViewIds.toolbar_search)!!

        val shadow: View = v.findViewById(SearchViewIds.shadow)!!

        val navigateUp: View = v.findViewById(SearchViewIds.up)!!
    }

    companion object {

        /**
         * One key is shared by saved state and fragment arguments, so getQuery reads either
         * bundle.
         */
        fun putQuery(bundle: Bundle?, query: String?) {
            bundle?.putString("arguments.query", query)
        }

        fun getQuery(bundle: Bundle?): String? {
            return bundle?.getString("arguments.query", null)
        }
    }
}
