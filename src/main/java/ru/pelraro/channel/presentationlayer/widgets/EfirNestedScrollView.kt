/*
 * A NestedScrollView that decides, at the start of each nested scroll, whether to react to
 * scrolling passed up from a child. When a RecyclerView child can still scroll up, forwarding is
 * turned off for that whole gesture. When forwarding is on, the first positive dyConsumed turns it
 * off until the next start.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

class EfirNestedScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {

    /**
     * Holds its value from one onStartNestedScroll until the next; onNestedScroll can turn it off
     * but never turn it back on.
     */
    protected var dispatchNestedScroll = false

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        // Example: forwarding starts on, and a step with dyConsumed 12 switches it off for the
        // rest of the gesture, while steps with 0 or a negative value keep it on.
        dispatchNestedScroll = if (dispatchNestedScroll) {
            dyConsumed <= 0
        } else {
            dispatchNestedScroll
        }
        if (dispatchNestedScroll) {
            // When skipped, this view neither scrolls by the child's leftover distance nor passes
            // it further up.
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // canScrollVertically(-1) is true when the list is not at its top.
        if (target is RecyclerView && target.canScrollVertically(-1)) {
            dispatchNestedScroll = false
        } else {
            dispatchNestedScroll = true
        }
        return super.onStartNestedScroll(child, target, axes, type)
    }
}
