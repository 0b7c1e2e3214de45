/*
 * Playlist adapter variant that draws items as video rows and stubs as row stubs, both inflated
 * from AppLayouts and wired to the listener from getProtectedListener. The rating and badge flags
 * are passed up to PlaylistAdapter. The row holder then takes showProgress and showRating at
 * creation, and the class stays open for further variants.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.drawable.AppLayouts
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.VideoRowHolder

/**
 * PlaylistAdapter implementation that uses [VideoRowHolder] layout
 *
 */
open class VideoRowAdapter(
    inflater: LayoutInflater, listener: PlaylistAdapter.PlaylistListener,
    showRating: Boolean, showBadge: Boolean
) : PlaylistAdapter(inflater, listener, showRating, showBadge) {
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        return StubHolder(inflateLayout(AppLayouts.item_row_stub, parent), getProtectedListener()) as ItemViewHolder<AbstractObject>
    }

    override fun createPlaylistItemHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        val holder = VideoRowHolder(
            inflateLayout(AppLayouts.item_video_row, parent),
            getProtectedListener()
        )
        // Both settings are pushed into the holder once, at the moment it is created, from the
        // adapter's current values.
        holder.setBlockState(showProgress)
        holder.setRateVisible(showRating)
        return holder as ItemViewHolder<AbstractObject>
    }
}
