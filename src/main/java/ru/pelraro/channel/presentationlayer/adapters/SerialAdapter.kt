/*
 * Paged list adapter that draws playlist items as serial-video rows and leaves every other item,
 * including stubs, to StubPagedAdapter. getItemViewType tags PlaylistItem positions with a private
 * type code. onCreateViewHolder inflates the serial-video layout for that code and defers every
 * other code to the superclass, while createStubHolder supplies the stub row. One listener
 * receives both item clicks and stub clicks, which is why its interface joins both holder listener
 * types; items are diffed by PlaylistDiffCallback.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.callbacks.PlaylistDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.SerialVideoHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubViewHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class SerialAdapter(private val inflater: LayoutInflater, private val listener: Listener) :
    StubPagedAdapter(PlaylistDiffCallback()) {
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<Stub> {
        val stubView = ViewUtils.inflateSafely(inflater, R.layout.item_channel_video_stub, parent)
        return StubViewHolder(stubView, listener)
    }

    override fun getItemViewType(position: Int): Int {
        // Only PlaylistItem gets the custom code; any other item, or a null that getItem may
        // return, falls through to the superclass type.
        return if (getItem(position) is PlaylistItem)
            VIEW_TYPE_PLAYLIST
        else
            super.getItemViewType(position)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder<AbstractObject> {
        val holder: ItemViewHolder<*> = when (viewType) {
            VIEW_TYPE_PLAYLIST -> {
                val view =
                    ViewUtils.inflateSafely(inflater, R.layout.item_serial_video, parent)
                SerialVideoHolder(view, listener)
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
        // The cast only widens the generic type so both branches fit one return signature.
        return holder as ItemViewHolder<AbstractObject>
    }

    interface Listener : SerialVideoHolder.ItemClickListener, StubHolder.StubClickListener

    companion object {
        /**
         * Must differ from every code super.getItemViewType returns, or playlist rows and base
         * rows would be given each other's holders.
         */
        private const val VIEW_TYPE_PLAYLIST = 2
    }
}
