/*
 * Playlist adapter variant that passes true for showProgress, uses row-style stubs and builds
 * FavouriteVideoHolder cells for playlist items instead of the parent's horizontal video holder.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.drawable.AppLayouts
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.FavouriteVideoHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder

class FavouriteAdapter(inflater: LayoutInflater, listener: FavouriteListener)
    : PlaylistAdapter(inflater, listener, true) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        return StubHolder(inflateLayout(AppLayouts.item_row_stub, parent), mListener) as ItemViewHolder<AbstractObject>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when (viewType) {
            // This branch replaces createPlaylistItemHolder, so the setBlocked, setRated and
            // setBookmarked flags from PlaylistAdapter are not applied to these holders; the cast
            // of mListener holds because the constructor only accepts a FavouriteListener.
            TYPE_PLAYLIST_ITEM ->
                FavouriteVideoHolder(inflateLayout(AppLayouts.item_large_cell_video, parent),
                        mListener as FavouriteListener)
            else -> super.onCreateViewHolder(parent, viewType)
        } as ItemViewHolder<AbstractObject>
    }

    interface FavouriteListener : PlaylistAdapter.PlaylistListener
}
