/*
 * Gives each grid cell a span width by view type: getSpanSize looks up the adapter's type at a
 * position and spanSizeForViewType maps it.
 */
package ru.pelraro.channel.presentationlayer.adapters

import androidx.recyclerview.widget.GridLayoutManager

open class GridSpanSizeLookup(
        private val adapter: AbstractAdapter,
        val manager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        val type = adapter.getItemViewType(position)
        return spanSizeForViewType(type)
    }

    /**
     * Subclasses override this to change the mapping. With spanCount 3, type 1 returns 3 and any
     * other type returns 1.
     */
    protected open fun spanSizeForViewType(viewType: Int): Int {
        val singleSpanSize = 1

        // View type 1 takes the whole row
        return if (viewType == 1) manager.spanCount else singleSpanSize
    }

}
