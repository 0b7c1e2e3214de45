/*
 * Shows playlist items on PlainListAdapter using a channel-specific row layout and holder. The
 * base list's display flags are copied into each holder as it is created.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.ChannelPlaylistItemHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder

class PlaylistChannelAdapter(
    inflater: LayoutInflater,
    listener: PlaylistAdapter.PlaylistListener
) : PlainListAdapter(inflater, listener) {

    /**
     * The flags are read only when a holder is created here, so they are fixed for each holder
     * from this point. The holder's blocked state comes from showProgress.
     */
    override fun createPlaylistItemHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        val holder: PlaylistItemHolder = ChannelPlaylistItemHolder(
            inflateLayout(R.layout.item_channel_playlist, parent), getProtectedListener()
        )
        holder.setBlocked(showProgress)
        holder.setRated(showRating)
        holder.setBookmarked(showBadge)
        return holder as ItemViewHolder<AbstractObject>
    }
}
