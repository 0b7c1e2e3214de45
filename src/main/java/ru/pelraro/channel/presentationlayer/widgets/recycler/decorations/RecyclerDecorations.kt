package ru.pelraro.channel.presentationlayer.widgets.recycler.decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between neighbouring items along the list's orientation: each item but the first gets
 * spacing before it, so the list's own edges stay flush.
 */
class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position <= 0) {
            outRect.setEmpty()
            return
        }
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) outRect.set(spacing, 0, 0, 0) else outRect.set(0, spacing, 0, 0)
    }
}

object RecyclerDecorations {
    const val DEFAULT_SPACING_DP = 8

    /**
     * Adds the default spacing once: a list set up again keeps a single decoration.
     */
    fun addDefaults(recyclerView: RecyclerView) {
        for (index in 0 until recyclerView.itemDecorationCount) {
            if (recyclerView.getItemDecorationAt(index) is ItemSpacingDecoration) return
        }
        val spacing = (DEFAULT_SPACING_DP * recyclerView.resources.displayMetrics.density).toInt()
        recyclerView.addItemDecoration(ItemSpacingDecoration(spacing))
    }
}

fun RecyclerView.addDecorations() = RecyclerDecorations.addDefaults(this)

fun RecyclerView.addDecoration() = RecyclerDecorations.addDefaults(this)
