/*
 * A horizontal RecyclerView pager that snaps to one page at a time and reports paging events
 * through a single PageListener. PageScrollTracker follows scrolling and reports the scroll state
 * and the position of each visible page. PageSnapper reports which page is selected, both after
 * the first layout and on each snap. Both helpers send their events to the same ListenerWrapper,
 * so a listener set later through setListener still receives them. When paging is disabled, the
 * widget blocks its own scrolling and only reports the start of a horizontal swipe.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class PagerWidget(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Property initializers and init blocks run in declaration order, so this must stay above the
     * init block; otherwise the helpers would be handed null.
     */
    protected val mListenerWrapper = ListenerWrapper()
    private var pagingEnabled = true

    init {
        // Both helpers register themselves on this view in their own init blocks, so creating them
        // is enough and no reference is kept.
        PageScrollTracker(this, mListenerWrapper)
        PageSnapper(this, mListenerWrapper)
    }

    /**
     * Where the current gesture went down, reset on every ACTION_DOWN so each gesture is measured
     * from its own start.
     */
    protected var downX: Float = 0f
    protected var downY: Float = 0f
    /**
     * Keeps onSwipeStarted to once per gesture; it is cleared again on the next ACTION_DOWN.
     */
    protected var swipeDetected = false

    // True for a move event while the list is idle and paging is disabled;
    // such events are kept away from the RecyclerView's own scrolling.
    protected fun isSwipeGesture(event: MotionEvent?): Boolean {
        return event != null && event.action == MotionEvent.ACTION_MOVE
                && scrollState == SCROLL_STATE_IDLE && !pagingEnabled
    }

    /**
     * For example, a down at (100,200) and a move to (30,210) give diffX 70 and diffY -10; the
     * horizontal distance dominates and exceeds 50 px, so a swipe is reported.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            swipeDetected = false
        }

        if (isSwipeGesture(event)) {
            if (event != null && event.action == MotionEvent.ACTION_MOVE) {
                val diffX = downX - event.x
                val diffY = downY - event.y

                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 50 && !swipeDetected) {

                    swipeDetected = true
                    mListenerWrapper.onSwipeStarted()
                }
            }
            // Not intercepting lets child views keep receiving the gesture while the pager stays
            // still.
            return false
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true consumes the move without passing it to RecyclerView scrolling, so the
        // list does not move while paging is disabled.
        if (isSwipeGesture(event)) {
            return true
        }
        return super.onTouchEvent(event)
    }

    fun setListener(listener: PageListener?) {
        mListenerWrapper.setListener(listener)
    }

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    interface PageListener {
        fun onSwipeStarted()

        fun onPageScrollStateChanged(position: Int, state: Int)

        fun onPagesStateChanged(pagesStates: List<VisiblePageState>) {}

        fun onPageSelected(position: Int) {}
    }

    /**
     * Forwards each callback to the current listener; while no listener is set, events are
     * dropped.
     */
    protected inner class ListenerWrapper : PageListener {

        private var listener: PageListener? = null
        fun setListener(listener: PageListener?) {
            this.listener = listener
        }

        override fun onPageSelected(position: Int) {
            listener?.onPageSelected(position)
        }

        override fun onPagesStateChanged(pagesState: List<VisiblePageState>) {
            listener?.onPagesStateChanged(pagesState)
        }

        override fun onPageScrollStateChanged(position: Int, state: Int) {
            listener?.onPageScrollStateChanged(position, state)
        }

        override fun onSwipeStarted() {
            listener?.onSwipeStarted()
        }
    }

    class PageSnapper(private val recyclerView: RecyclerView,
                      private val listener: PageListener) :
            PagerSnapHelper(), ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Starts at -1, which is never an adapter position, so the first page found is always
         * reported.
         */
        private var currentPage = -1

        init {
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
            attachToRecyclerView(recyclerView)
        }

        /**
         * Duplicate pages are filtered out, so one settle can call both find methods without
         * firing onPageSelected twice.
         */
        protected fun notifyPageSelected(page: Int) {
            if (page != currentPage) {
                listener.onPageSelected(page)
                currentPage = page
            }
        }

        override fun findSnapView(layoutManager: LayoutManager): View? {
            val snappedView = super.findSnapView(layoutManager)
            if (snappedView != null) {
                val position = recyclerView.getChildAdapterPosition(snappedView)
                notifyPageSelected(position)
            }
            return snappedView
        }

        override fun findTargetSnapPosition(layoutManager: LayoutManager, velocityX: Int, velocityY: Int): Int {
            val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            // Positions at or past the item count are not reported.
            if (position < recyclerView.adapter!!.itemCount) notifyPageSelected(position)
            return position
        }

        /**
         * Reports the starting page once the layout shows a fully visible item, then unregisters
         * itself, so this runs only until that first report.
         */
        override fun onGlobalLayout() {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val page = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (page != RecyclerView.NO_POSITION) {
                    notifyPageSelected(page)
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

    class PageScrollTracker(
            private val recyclerView: RecyclerView,
            private val listener: PageListener,
            pageBucket: Int = 3) : OnScrollListener() {

        private val pageStates: MutableList<VisiblePageState> = ArrayList(pageBucket)
        private val pagesState: MutableList<VisiblePageState> = ArrayList(pageBucket)
        private var hasScrolled = false

        init {
            for (i in 0 until pageBucket) {
                pageStates.add(VisiblePageState(0, recyclerView, 0, 0, 0f))
            }
            recyclerView.addOnScrollListener(this)
        }

        protected val linearLayoutManager: LinearLayoutManager
            get() = recyclerView.layoutManager as LinearLayoutManager

        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            val position = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            // An IDLE state is reported only if onScrolled ran since the last report, so an idle
            // change with no scrolling produces no event.
            if (newState != RecyclerView.SCROLL_STATE_IDLE || hasScrolled) {
                hasScrolled = false
                listener.onPageScrollStateChanged(position, newState)
            }
        }

        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            hasScrolled = true
            val layoutManager = linearLayoutManager
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

            val metrics = view.context.resources.displayMetrics
            val screenWidth = metrics.widthPixels
            val halfScreenWidth = screenWidth / 2

            for (i in firstVisibleItem..lastVisibleItem) {
                val pageView = layoutManager.findViewByPosition(i)
                if (pageView != null) {
                    val width = pageView.measuredWidth
                    val left = pageView.x

                    // Pages lying entirely outside the screen width are skipped.
                    if (left + width < 0 || left > screenWidth) {
                        continue
                    }

                    val halfWidth = pageView.measuredWidth / 2f
                    val position = i - firstVisibleItem
                    // Slots are reused from pageStates, indexed by offset from the first visible
                    // item, so no objects are allocated per scroll event.
                    val pageState = pageStates[position]
                    pageState.index = i
                    pageState.view = pageView
                    pageState.viewCenterX = (left + width / 2f).toInt()
                    pageState.distanceToSettledPixels = pageState.viewCenterX - halfScreenWidth
                    // This gives 1 for a centred page: on a 1080 px screen with a 1080 px page at
                    // left 0, (540+540)/(540+540) = 1. The same page at left -1080 gives 0, and at
                    // left 1080 gives 2.
                    pageState.distanceToSettled = (pageState.viewCenterX + halfWidth) / (halfScreenWidth + halfWidth)

                    pagesState.add(pageState)
                }
            }

            listener.onPagesStateChanged(pagesState)
            // The list is shared and reused, so a listener must not keep it past the callback.
            pagesState.clear()
        }
    }
}
