/*
 * Shows a paged list in which Channel items get their own row layout and holder, and every other
 * item falls back to StubPagedAdapter. getItemViewType maps each item to a type, and
 * onCreateViewHolder builds the matching holder for that type. Both the channel holder and the
 * stub holder report to the one listener passed in. Every ChannelHolder receives the same
 * RecycledViewPool.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.presentationlayer.adapters.callbacks.StubDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ChannelHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubViewHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

/**
 * Unless a pool is given, each adapter makes its own, and all ChannelHolders it creates share that
 * one instance.
 */
open class ChannelAdapter(
    val inflater: LayoutInflater,
    protected open val listener: Listener,
    val pool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
) : StubPagedAdapter(StubDiffCallback()) {

    /**
     * Any Channel gets type 2; other items keep the type the base class gives them, so 2 must not
     * clash with those types or channel rows would get the wrong holder.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is Channel -> CHANNEL_VIEW_TYPE
        else -> super.getItemViewType(position)
    }

    /**
     * Stub rows use the channel-specific stub layout, and their clicks go to the same listener as
     * channel rows.
     */
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<Stub> {
        val stubView = ViewUtils.inflateSafely(inflater, R.layout.item_channel_stub, parent)
        return StubViewHolder(stubView, listener)
    }

    /**
     * The unchecked cast covers both branches, so a subclass returning a holder for another item
     * type still passes through here unchecked.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when (viewType) {
            CHANNEL_VIEW_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater, R.layout.item_channel, parent)
                ChannelHolder(view, listener, pool)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        } as ItemViewHolder<AbstractObject>
    }

    /**
     * One object answers both channel-row and stub callbacks, which lets a single listener serve
     * both holder kinds.
     */
    interface Listener : ChannelHolder.IListener, StubHolder.StubClickListener

    companion object {
        /**
         * Private to this class, so subclasses pick their own type numbers, starting above 2.
         */
        private const val CHANNEL_VIEW_TYPE = 2
    }
}
