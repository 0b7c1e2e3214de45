/*
 * Maps each search result type to its own view type and holder. Query, OnAirItem, CellLarge, Cell,
 * Person and Caption rows each get a dedicated SearchLayout layout, and anything else falls
 * through to the parent adapter. Every holder except the caption holder receives the same
 * listener, whose interface joins the callbacks of the stub, query, playlist, person and on-air
 * holders. Query rows also expose an id derived from their text.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.features.search.SearchLayout
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Caption
import ru.pelraro.channel.objects.Cell
import ru.pelraro.channel.objects.CellLarge
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.objects.video.OnAirItem
import ru.pelraro.channel.presentationlayer.adapters.callbacks.QueryDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.CaptionHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.OnAirHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.PersonHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.QueryHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.VideoCellHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.VideoCellLargeHolder

/**
 * Adapter used to render search results: queries, on-air items, videos, persons and captions.
 */
open class SearchAdapter(
    layoutInflater: LayoutInflater,
    protected val mListener: Listener
) : BaseChannelAdapter(layoutInflater, QueryDiffCallback()) {
    /** The listener handed to the holders; a subclass narrows it to its own listener type. */
    protected open val listener: Listener
        get() = mListener

    /**
     * Stub rows use the search row stub layout and report clicks to mListener.
     */
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        return StubHolder(
            inflateLayout(SearchLayout.item_row_stub, parent),
            mListener
        ) as ItemViewHolder<AbstractObject>
    }

    override fun getItemId(position: Int): Long {
        // The id is the hash of the query value, so two query rows with the same value get the
        // same id.
        val itemViewType: Int = getItemViewType(position)
        // Only query rows get a stable id
        return if (itemViewType == VIEW_TYPE_QUERY)
            (getItem(position) as Query).value.hashCode().toLong()
        else
            RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // The checks run in order, and CellLarge is tested before Cell, so an item that is both
        // gets the large layout. An item that matches none of them takes the parent's view type.
        return if (item is Query) VIEW_TYPE_QUERY else if (item is OnAirItem) VIEW_TYPE_ON_AIR else if (item is CellLarge<*>) VIEW_TYPE_VIDEO_CELL_LARGE else if (item is Cell<*>) VIEW_TYPE_VIDEO_CELL else if (item is Person) VIEW_TYPE_PERSON else if (item is Caption) VIEW_TYPE_CAPTION else super.getItemViewType(
            position
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ItemViewHolder<AbstractObject> {
        // The holder is typed with a star projection because each branch builds a holder for a
        // different item type; the single cast at the end widens it to the adapter's type.
        val holder: ItemViewHolder<*>
        when (viewType) {
            VIEW_TYPE_QUERY -> holder =
                QueryHolder(inflateLayout(SearchLayout.item_query, parent), mListener)
            VIEW_TYPE_ON_AIR -> holder =
                OnAirHolder(inflateLayout(SearchLayout.item_suggest_video, parent), mListener)
            VIEW_TYPE_VIDEO_CELL -> holder =
                VideoCellHolder(inflateLayout(SearchLayout.item_gallery, parent), mListener)
            VIEW_TYPE_VIDEO_CELL_LARGE -> holder =
                VideoCellLargeHolder(inflateLayout(SearchLayout.item_search_video, parent), mListener)
            VIEW_TYPE_PERSON -> holder =
                PersonHolder(inflateLayout(SearchLayout.item_search_person, parent), mListener)
            // Caption rows take no listener, so they raise no callbacks.
            VIEW_TYPE_CAPTION -> holder =
                CaptionHolder(inflateLayout(SearchLayout.item_search_caption, parent))
            else -> holder = super.onCreateViewHolder(parent, viewType)
        }
        return holder as ItemViewHolder<AbstractObject>
    }

    /**
     * Joins every holder callback used here, so one implementation serves all row types.
     */
    open interface Listener : StubHolder.StubClickListener, QueryHolder.IListener,
        PlaylistItemHolder.IListener, PersonHolder.PersonListener, OnAirHolder.OnAirListener {
    }

    companion object {
        // View types of the rows this adapter creates itself
        private const val VIEW_TYPE_QUERY = 2
        private const val VIEW_TYPE_ON_AIR = 3
        private const val VIEW_TYPE_VIDEO_CELL = 4
        private const val VIEW_TYPE_VIDEO_CELL_LARGE = 5
        private const val VIEW_TYPE_PERSON = 6
        private const val VIEW_TYPE_CAPTION = 7
    }
}
