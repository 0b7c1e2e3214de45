/*
 * Lists the user's favourite TV channels on BaseChannelAdapter, with a stub row for other content.
 * An EfirChannel maps to its own type and gets a FavoriteChannelHolder. Every other item takes the
 * base class's type and holder. Stub clicks and channel clicks go to one listener.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.FavoriteChannelHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class FavoriteChannelAdapter(
    private val inflater: LayoutInflater,
    private val listener: Listener
) : BaseChannelAdapter(inflater, ClassDiffCallback()) {

    /**
     * Stub rows here use the generic content stub layout and the plain StubHolder.
     */
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        return StubHolder(
            ViewUtils.inflateSafely(inflater, R.layout.item_content_stub, parent),
            listener
        ) as ItemViewHolder<AbstractObject>
    }

    /**
     * Rebinds whatever row is at position 0; it refreshes the stub only while the stub is the
     * first item.
     */
    fun refreshStub() {
        notifyItemChanged(0)
    }

    /**
     * EfirChannel rows get type 2, and everything else keeps the base class's type.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is EfirChannel -> CHANNEL_TV_TYPE
        else -> super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> = when (viewType) {
        CHANNEL_TV_TYPE -> {
            val view = inflateLayout(R.layout.item_tv_channel_favorite, parent)
            FavoriteChannelHolder(view, listener) as ItemViewHolder<AbstractObject>
        }
        else -> super.onCreateViewHolder(parent, viewType)
    }

    /**
     * One listener answers both the stub and the channel-tap callbacks.
     */
    interface Listener :
        StubHolder.StubClickListener,
        FavoriteChannelHolder.ChannelClickListener

    companion object {
        private const val CHANNEL_TV_TYPE = 2
    }
}
