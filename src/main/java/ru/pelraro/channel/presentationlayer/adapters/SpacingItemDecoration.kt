/*
 * Adds padding around list items. Full-width items (view type 1) get edgeOffset on both sides.
 * Other items get edgeOffset on the outer side of the first or last column and horizontalOffset
 * between columns. Every item gets verticalOffset above and below. getItemOffsets finds the
 * adapter position, zeroes items that isSkippedItem picks and sends the rest to applyOffsets;
 * subclasses can override either hook. leadingItems moves each item's column as if that many items
 * came before it.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.presentationlayer.DimenRes

open class SpacingItemDecoration(
        private val edgeOffset: Int,
        private val horizontalOffset: Int,
        val verticalOffset: Int,
        private var leadingItems: Int = 0
) : RecyclerView.ItemDecoration() {

    companion object {}

    /**
     * Reads the three offsets as pixel sizes from dimension resources.
     */
    constructor(context: Context, leadingItems: Int = 0) : this(
            context.resources.getDimensionPixelSize(DimenRes.account_last_seen_edge_offset),
            context.resources.getDimensionPixelSize(DimenRes.account_last_seen_horizontal_offset),
            context.resources.getDimensionPixelSize(DimenRes.account_last_seen_vertical_offset),
            leadingItems
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val recyclerView = parent
        val position = recyclerView.getChildAdapterPosition(view)
        val adapter = recyclerView.adapter

        // A negative position means the view has no adapter position. In that case, and when there
        // is no adapter, outRect keeps the value the base call set.
        if (adapter != null && position >= 0) {
            if (isSkippedItem(adapter, position)) {
                outRect.set(0, 0, 0, 0)
            } else {
                applyOffsets(outRect, recyclerView, position)
            }
        }
    }

    /**
     * By default no item is skipped.
     */
    open fun isSkippedItem(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int) = false

    open fun applyOffsets(outRect: Rect, recyclerView: RecyclerView, position: Int) {
        val fixedPosition = position + leadingItems
        val spanCount = getColumnCount(recyclerView)

        val layoutManager = recyclerView.layoutManager
        // For grids the lookup's span index is moved by leadingItems and wrapped. Example: index
        // 2, leadingItems 1, spanCount 3 gives (2 + 1) % 3 = 0, the first column. Other managers
        // count as one column, so the index is always 0.
        val spanIndex = if (layoutManager is GridLayoutManager) {
            (layoutManager.spanSizeLookup.getSpanIndex(position, spanCount) + leadingItems) % spanCount
        } else {
            fixedPosition % spanCount
        }

        val itemViewType = getItemViewTypeAt(recyclerView, position)

        // View type 1 is a full-width item
        if (itemViewType == 1) {
            outRect.set(edgeOffset, verticalOffset, edgeOffset, verticalOffset)
        } else {
            // The first column is checked first, so in a single column an item gets edgeOffset on
            // the left and horizontalOffset on the right.
            if (spanIndex == 0) {
                outRect.set(edgeOffset, verticalOffset, horizontalOffset, verticalOffset)
            } else if (spanIndex + 1 == spanCount) {
                outRect.set(horizontalOffset, verticalOffset, edgeOffset, verticalOffset)
            } else {
                outRect.set(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset)
            }
        }
    }

    protected fun getItemViewTypeAt(parent: RecyclerView, position: Int): Int {
        // Throws when there is no adapter. getItemOffsets calls this only after checking that an
        // adapter exists.
        return parent.adapter?.getItemViewType(position) ?: throw NullPointerException()
    }

    protected fun getColumnCount(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        return if (layoutManager is GridLayoutManager) layoutManager.spanCount else 1
    }

}
