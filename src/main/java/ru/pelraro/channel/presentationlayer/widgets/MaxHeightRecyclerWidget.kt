/*
 * Caps a RecyclerView's height. A non-negative currentMaxHeight replaces the parent's height spec
 * with an AT_MOST limit, so the list is never taller than that value but can shrink when it has
 * few items.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerWidget
constructor(context: Context, attrs: AttributeSet? = null)
    : RecyclerView(context, attrs) {

    // Any negative value leaves measuring unchanged, and each assignment requests a new layout.
    var currentMaxHeight: Int = -1
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val maxHeight = currentMaxHeight
        val updatedHeightSpec = if (maxHeight < 0) heightSpec else MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, updatedHeightSpec)
    }
}
