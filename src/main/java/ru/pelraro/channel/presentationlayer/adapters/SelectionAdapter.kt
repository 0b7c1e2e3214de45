/*
 * Supplies playlist item rows from the layout resource given at construction, wrapping each
 * inflated view in a SelectionVideoHolder bound to the inherited listener. All other adapter
 * behaviour comes from PlaylistAdapter.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.SelectionVideoHolder

/**
 * PlaylistAdapter implementation that uses [SelectionVideoHolder] layout
 *
 */
class SelectionAdapter(
    inflater: LayoutInflater, listener: PlaylistAdapter.PlaylistListener,
    @LayoutRes private val layoutRes: Int
) : PlaylistAdapter(inflater, listener) {
    override fun createPlaylistItemHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        // The cast only widens the holder's generic type to fit the base signature; generics are
        // erased, so nothing is checked at runtime.
        return SelectionVideoHolder(inflateLayout(layoutRes, parent), mListener) as ItemViewHolder<AbstractObject>
    }
}
