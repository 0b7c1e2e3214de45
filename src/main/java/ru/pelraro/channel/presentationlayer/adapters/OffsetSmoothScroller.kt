/*
 * Smooth-scrolls a RecyclerView to one position, snapping the target's start to the list's start
 * and then shifting it by a fixed pixel offset.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class OffsetSmoothScroller(context: Context, position: Int, private val extraOffset: Int)
    : LinearSmoothScroller(context) {

    /**
     * The scroller needs a target position before it is passed to startSmoothScroll.
     */
    init {
        targetPosition = position
    }

    /**
     * With snap-to-start the base value is boxStart - viewStart, e.g. 0 - 300 = -300. Adding
     * extraOffset 20 gives -280, so the item stops 20 px past the start.
     */
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + extraOffset
    }

    override fun getHorizontalSnapPreference() = SNAP_TO_START

    override fun getVerticalSnapPreference() = SNAP_TO_START
}
