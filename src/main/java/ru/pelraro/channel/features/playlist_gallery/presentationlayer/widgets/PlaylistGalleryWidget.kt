/*
 * Shows a horizontal gallery of playlist items alongside a page indicator, and swaps the gallery
 * for an error stub with a retry button when needed. onFinishInflate attaches the two adapters to
 * their RecyclerViews and creates an IndicatorHandler, which turns the first visible gallery item
 * into a page number whenever scrolling stops. Both adapters report clicks to a single
 * ClickDispatcher, which passes them to whichever ClickListener is set. Loader stubs go through
 * ErrorHandler, which calls setErrorStub only when the effective stub changes. Child views are
 * looked up lazily by id, so the layout must be inflated before any of them is read.
 */
package ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import ru.pelraro.channel.features.playlist_gallery.PlaylistGalleryIds
import ru.pelraro.channel.features.playlist_gallery.adapters.PlaylistGalleryAdapter
import ru.pelraro.channel.features.playlist_gallery.adapters.PlaylistGalleryPagesAdapter
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryPage
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.scrollToPositionSafely
import ru.pelraro.channel.presentationlayer.widgets.setInvisible
import ru.pelraro.channel.presentationlayer.widgets.setVisible
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.recycler.decorations.addDecoration

open class PlaylistGalleryWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Interface object as a listener.
     */
    interface ClickListener {

        /**
         * Fires after pages of the widget have been clicked.
         */
        fun onPageClick(page: PlaylistGalleryPage)

        /**
         * Fires after a video item has been clicked.
         */
        fun onItemClick(item: PlaylistItem)

        /**
         * Fires after retry view has been clicked.
         */
        fun onRetryClick()

        /**
         * Fires after a video item has been long clicked.
         */
        fun onItemLongClick(view: View, item: PlaylistItem)
    }

    /**
     * Properties are initialized in declaration order, so the dispatcher must be declared above
     * the adapters that receive it, or they would get null.
     */
    protected val mDispatcher = ClickDispatcher()
    protected val mErrorHandler = ErrorHandler()

    protected val mGalleryAdapter = PlaylistGalleryAdapter(LayoutInflater.from(context), mDispatcher)
    /**
     * isIndicatorAllowed() is open and runs during construction, so a subclass override executes
     * before the subclass's own properties are initialized and must not read them.
     */
    protected val mGalleryPagesAdapter =
        PlaylistGalleryPagesAdapter(isIndicatorAllowed(), LayoutInflater.from(context), mDispatcher)

    /**
     * Each view lookup throws NullPointerException through !! if the id is missing from the
     * inflated layout.
     */
    val placeholderContainer by lazy { findViewById<View>(PlaylistGalleryIds.placeholder_container)!! }

    val indicator by lazy { findViewById<RecyclerView>(PlaylistGalleryIds.indicator)!! }
    val indicatorText by lazy { findViewById<TextView>(PlaylistGalleryIds.indicator_text)!! }
    val indicatorContainer: View by lazy { findViewById<View>(PlaylistGalleryIds.indicator_container)!! }

    val galleryWrapper by lazy { findViewById<ViewGroup>(PlaylistGalleryIds.gallery_wrapper)!! }
    val gallery by lazy { findViewById<RecyclerView>(PlaylistGalleryIds.recycler_gallery)!! }
    val stub by lazy { findViewById<View>(PlaylistGalleryIds.stub)!! }
    val retry by lazy { findViewById<View>(PlaylistGalleryIds.retry)!! }

    /**
     * The widget is shown only while both mActive and mAvailable are true.
     */
    protected var mActive = false
    protected var mAvailable = false

    override fun onFinishInflate() {
        super.onFinishInflate()

        with(indicator) {
            isEnabled = false
            layoutManager = linearLayoutManager(context, RecyclerView.HORIZONTAL)
            adapter = mGalleryPagesAdapter
            addDecoration()
        }

        with(gallery) {
            // Without an item animator, rebinding items after setSelectedPosition redraws them at
            // once instead of playing change animations.
            setItemAnimator(null)
            layoutManager = linearLayoutManager(context, RecyclerView.HORIZONTAL)
            adapter = mGalleryAdapter
            addDecoration()
        }

        // The handler registers itself as a scroll listener in its init, so the gallery keeps it
        // alive and no field reference is needed.
        IndicatorHandler(indicator, gallery)
    }

    /**
     * Sets availability of the widget.
     */
    open fun setAvailability(available: Boolean) {
        mAvailable = available
        // Example: available=true while mActive is still false keeps the widget hidden until
        // setState(true).
        setVisible(this@PlaylistGalleryWidget, mAvailable && mActive)
    }

    /**
     * Sets the listener that reacts an user's clicks.
     */
    fun setClickListener(listener: ClickListener) {
        mDispatcher.setListener(listener)
    }

    fun setErrorStub(error: Stub?) {
        val set = AutoTransition().apply { duration = 200 }
        // The delayed transition must start before the visibility changes so it can capture the
        // starting state; it animates the stub/gallery swap over 200 ms.
        TransitionManager.beginDelayedTransition(galleryWrapper, set)
        setVisible(stub, error != null)
        setVisible(gallery, error == null)
        // A retry listener is attached only when an error is given; any click on it is reported as
        // onRetryClick.
        error?.let { error -> retry.setOnClickListener { mDispatcher.onStubClick(it, error) } }
    }

    fun setLoader(loaderStub: Stub?) {
        // Routing through ErrorHandler means repeating the same stub does not restart the
        // transition.
        mErrorHandler.setStub(loaderStub)
    }

    fun setSelectedPosition(position: Int?) {
        mGalleryAdapter.setSelectedPosition(position)
    }

    fun setState(active: Boolean) {
        mActive = active
        // Same condition as setAvailability: hidden unless available and active.
        setInvisible(this@PlaylistGalleryWidget, !mAvailable || active.not())
    }

    fun submitPages(list: PagedList<AbstractObject>?, position: Int) {
        list?.also {
            // The selection is set before submitting the list, and scrolling waits for the commit
            // callback so the target position exists; a negative position skips scrolling.
            mGalleryAdapter.setSelectedPosition(position)
            mGalleryAdapter.submitList(list) {
                if (position >= 0) {
                    scrollGallery(position)
                }
            }
        } ?: run {
            // A null list clears the gallery.
            mGalleryAdapter.submitList(null)
        }
    }

    /**
     * Flag handed to the pages adapter when it is created.
     *
     * @return false by default.
     */
    protected open fun isIndicatorAllowed() = false

    open fun showPages(list: List<PlaylistGalleryPage>?, sequence: CharSequence?) {
        // Example: a null or empty sequence shows the indicator list and hides the text; "2/5"
        // hides the indicator and shows the text.
        val contentEmpty = sequence.isNullOrEmpty()
        setVisible(indicator, contentEmpty)
        setVisible(indicatorText, contentEmpty.not())
        indicatorText.text = sequence
        mGalleryPagesAdapter.submitList(list)
    }

    fun selectPage(page: Int, scrollPage: Int? = null) {
        mGalleryPagesAdapter.setPageNumber(page)
        scrollPage?.also { scrollGallery(it) }
    }

    fun scrollGallery(position: Int) {
        gallery.scrollToPositionSafely(position)
    }

    /**
     * Provides a reaction on user's actions.
     */
    inner class ClickDispatcher :
        PlaylistGalleryAdapter.PlaylistGalleryVideoListener,
        PlaylistGalleryPagesAdapter.PlaylistGalleryPagesListener {

        /**
         * Clicks that arrive before a listener is set are dropped.
         */
        private var clickListener: ClickListener? = null

        fun setListener(listener: ClickListener?) {
            this.clickListener = listener
        }

        override fun onItemClick(view: View, item: PlaylistItem) {
            clickListener?.onItemClick(item)
        }

        override fun onItemLongClick(view: View, item: PlaylistItem) {
            clickListener?.onItemLongClick(view, item)
        }

        /**
         * The clicked view and stub are ignored; every stub click becomes a retry.
         */
        override fun onStubClick(view: View, stub: Stub) {
            clickListener?.onRetryClick()
        }

        override fun onPageClick(page: PlaylistGalleryPage) {
            clickListener?.onPageClick(page)
        }
    }

    /**
     * Selects the indicator page that holds the first visible gallery item once scrolling stops.
     */
    class IndicatorHandler(val indicator: RecyclerView, val gallery: RecyclerView) : RecyclerView.OnScrollListener() {

        /**
         * These casts assume the adapters were set before the first scroll event, which
         * onFinishInflate guarantees by assigning adapters before creating the handler.
         */
        val indicatorAdapter by lazy { indicator.adapter!! as PlaylistGalleryPagesAdapter }
        val galleryAdapter by lazy { gallery.adapter!! as PlaylistGalleryAdapter }

        init {
            gallery.addOnScrollListener(this)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // The page updates only when scrolling settles, once per drag or fling rather than on
            // every pixel.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateIndicatorPage()
            }
        }

        protected fun updateIndicatorPage() {
            val position = findFirstVisiblePosition()
            if (position == -1 || position >= galleryAdapter.itemCount) {
                return
            }

            @Suppress("UNCHECKED_CAST")
            val pageIndex = (indicatorAdapter.currentList as? List<PlaylistGalleryPage>)?.let {
                var result = -1
                var index = 0
                var sum = 0
                for (page in it) {
                    sum += page.elements.size

                    if (sum > position) {
                        result = index
                        break
                    }

                    index++
                }

                return@let result
            }

            indicatorAdapter.setPageNumber(pageIndex)
        }

        protected fun findFirstVisiblePosition(): Int {
            for (index in 0 until gallery.childCount) {
                val child = gallery.getChildAt(index)
                // The result is the first child, in child order, whose left edge is not scrolled
                // past the start, so a partly clipped leading item is skipped.
                if (child.x >= 0) {
                    // Holders without an adapter position, such as ones being removed, are
                    // skipped.
                    gallery.findContainingViewHolder(child)?.takeIf { it.adapterPosition != RecyclerView.NO_POSITION }?.also {
                        return it.adapterPosition
                    }
                }
            }

            return RecyclerView.NO_POSITION
        }
    }

    inner class ErrorHandler {

        /**
         * stub holds the latest request; lastStub holds what was last applied to the widget.
         */
        private var stub: Stub? = null
        private var lastStub: Stub? = null

        fun setStub(stub: Stub?) {
            this.stub = stub
            updateErrorStub()
        }

        fun updateErrorStub() {
            val stub = this.currentStub
            // Stubs are compared with equals, so an equal stub causes no transition.
            if (lastStub == stub) {
                return
            }
            lastStub = stub
            setErrorStub(stub)
        }

        val currentStub: Stub?
            get() = stub?.let {
                it.error?.let { stub }
            }
    }

    companion object
}
