/*
 * Decides how search results are drawn: PseudoCategory items get type 8 and the category layout, a
 * Query directly followed by a non-query item gets type 9 and the last-query layout, and other
 * queries get type 2. Types 8 and 9 get their holders here; every other type goes to
 * SearchAdapter.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.presentationlayer.adapters.holders.CategorySearchHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.QueryHolder

class CategorySearchAdapter(layoutInflater: LayoutInflater, mListener: Listener) :
        SearchAdapter(layoutInflater, mListener) {

    interface Listener : SearchAdapter.Listener, CategorySearchHolder.CategoryListener
    /**
     * The constructor's listener, typed as Listener so that CategorySearchHolder can take it as
     * its CategoryListener.
     */
    override val listener: Listener = mListener

    companion object {
        const val CATEGORY_TYPE = 8
    }


    // A query followed by a non-query item gets the "last query" type 9, otherwise the plain query type 2.
    protected fun getQueryViewType(position: Int): Int {
        // For [Query, Query, PseudoCategory], position 1 gets 9 and position 0 gets 2; a query at
        // the very end has no next item and gets 2.
        return if (position + 1 < itemCount) {
            if (getItem(position + 1) !is Query) {
                9
            } else {
                2
            }
        } else {
            2
        }
    }

    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is PseudoCategory -> CATEGORY_TYPE
        is Query -> getQueryViewType(position)
        else -> super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        // Both holder kinds are cast to the superclass's return type.
        return when (viewType) {
            CATEGORY_TYPE -> {
                CategorySearchHolder(
                        inflateLayout(R.layout.item_search_category, parent),
                        listener
                )
            }
            9 -> {
                QueryHolder(
                        inflateLayout(R.layout.item_search_query_last, parent),
                        listener
                )
            }
            else -> super.onCreateViewHolder(parent, viewType)
        } as ItemViewHolder<AbstractObject>
    }
}
