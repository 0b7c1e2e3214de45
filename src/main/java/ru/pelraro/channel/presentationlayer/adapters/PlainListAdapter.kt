/*
 * Playlist adapter with showProgress set to false whose stub rows use the row stub layout instead
 * of the gallery stub cell that PlaylistAdapter builds; playlist items still come from the
 * parent's createPlaylistItemHolder.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.drawable.AppLayouts
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder

open class PlainListAdapter(inflater: LayoutInflater, listener: PlaylistAdapter.PlaylistListener)
    : PlaylistAdapter(inflater, listener, false) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        return StubHolder(inflateLayout(AppLayouts.item_row_stub, parent), mListener) as ItemViewHolder<AbstractObject>
    }

}
