/*
 * Builds RecyclerView layout managers. Some build ChannelLinearLayoutManager with its scroll
 * rules, others build a plain LinearLayoutManager or a vertical GridLayoutManager. Each
 * Context-receiver form forwards to the matching function form. JvmName gives the receiver forms
 * their own names, because each would otherwise compile to the same JVM signature as its
 * Context-parameter twin.
 */
package ru.pelraro.channel.presentationlayer.widgets.extensions

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear manager that can refuse to scroll. With onlyIfEnoughContent it scrolls only while some
 * item lies outside the list, so a short list neither scrolls, glows at its edges nor takes the
 * gesture from its parent.
 */
open class ChannelLinearLayoutManager(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean = false,
        private val scrollEnabled: Boolean = true,
        private val onlyIfEnoughContent: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * The base check still picks the axis by orientation, and canScroll can only switch it off.
     */
    override fun canScrollHorizontally() = super.canScrollHorizontally() && canScroll()

    override fun canScrollVertically() = super.canScrollVertically() && canScroll()

    /**
     * With 10 items, all fully visible (first 0, last 9), the list does not scroll. With only 0 to
     * 5 fully visible, 5 < 9, so it scrolls. An item that is only partly visible counts as
     * outside. If no item fits fully, both finds give -1, so scrolling stays on. An empty list
     * never scrolls.
     */
    protected fun canScroll(): Boolean {
        if (!scrollEnabled) return false
        if (!onlyIfEnoughContent) return true
        val count = itemCount
        return count > 0 && (findFirstCompletelyVisibleItemPosition() > 0 ||
                findLastCompletelyVisibleItemPosition() < count - 1)
    }
}

/**
 * This function defaults onlyIfEnoughContent to true, while the class defaults it to false.
 */
fun linearLayoutManager(
        context: Context,
        orientation: Int = RecyclerView.VERTICAL,
        onlyIfEnoughContent: Boolean = true
): LinearLayoutManager = ChannelLinearLayoutManager(context, orientation, onlyIfEnoughContent = onlyIfEnoughContent)

@JvmName("linearLayoutManagerOf")
fun Context.linearLayoutManager(
        orientation: Int = RecyclerView.VERTICAL,
        reverseLayout: Boolean = false
): LinearLayoutManager = ChannelLinearLayoutManager(this, orientation, reverseLayout)

/**
 * A plain manager, with no scroll rules.
 */
fun createLinearLayoutManager(context: Context, orientation: Int = RecyclerView.VERTICAL): LinearLayoutManager =
        LinearLayoutManager(context, orientation, false)

@JvmName("createLinearLayoutManagerOf")
fun Context.createLinearLayoutManager(orientation: Int = RecyclerView.VERTICAL): LinearLayoutManager =
        createLinearLayoutManager(this, orientation)

fun createHorizontalLayoutManager(context: Context): LinearLayoutManager =
        createLinearLayoutManager(context, RecyclerView.HORIZONTAL)

/**
 * stackFromEnd fills the list from its end; scrollEnabled false keeps it still (an inner list).
 */
fun createLayoutManager(
        context: Context,
        orientation: Int = RecyclerView.VERTICAL,
        stackFromEnd: Boolean = false,
        scrollEnabled: Boolean = true
): LinearLayoutManager = ChannelLinearLayoutManager(context, orientation, scrollEnabled = scrollEnabled).also {
    // Set after construction, because the constructor takes only reverseLayout.
    it.stackFromEnd = stackFromEnd
}

@JvmName("createLayoutManagerOf")
fun Context.createLayoutManager(
        orientation: Int = RecyclerView.VERTICAL,
        stackFromEnd: Boolean = false,
        scrollEnabled: Boolean = true
): LinearLayoutManager = createLayoutManager(this, orientation, stackFromEnd, scrollEnabled)

/**
 * Always vertical and never reversed; only the span count varies.
 */
fun createGridLayoutManager(context: Context, spanCount: Int): GridLayoutManager =
        GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)

@JvmName("createGridLayoutManagerOf")
fun Context.createGridLayoutManager(spanCount: Int): GridLayoutManager = createGridLayoutManager(this, spanCount)

fun gridLayoutManager(context: Context, spanCount: Int): GridLayoutManager = createGridLayoutManager(context, spanCount)
