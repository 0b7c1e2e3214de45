/*
 * Shows channel rows for selection, with stub rows mixed in, and routes clicks from both holder
 * kinds to one listener. getItemViewType claims EfirChannel items as type 2 and leaves stubs and
 * everything else to BaseChannelAdapter, and onCreateViewHolder follows the same split when
 * building holders.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.EfirSelectionItemHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class ChannelSelectionAdapter(private val inflater: LayoutInflater, private val listener: SelectionListener)
    : BaseChannelAdapter(inflater, ClassDiffCallback()) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        val view = ViewUtils.inflateSafely(inflater, R.layout.item_content_stub, parent)
        return StubHolder(view, listener) as ItemViewHolder<AbstractObject>
    }

    override fun getItemViewType(position: Int): Int {
        // EfirChannel is tested before the base class sees the item, so a channel never falls into
        // the stub or generic types.
        return if (getItem(position) is EfirChannel) {
            TYPE_EFIR_CHANNEL
        } else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when(viewType) {
            TYPE_EFIR_CHANNEL ->
                EfirSelectionItemHolder(inflateLayout(R.layout.item_tv_selection_efir_channel, parent), listener) as ItemViewHolder<AbstractObject>
            else -> super.onCreateViewHolder(parent, viewType)
        }

    }

    /**
     * One object implements both holder listener interfaces, so the same instance is handed to
     * stub and channel holders alike.
     */
    interface SelectionListener : StubHolder.StubClickListener, EfirSelectionItemHolder.ItemClickListener

    companion object {
        /**
         * Value 2 sits above the base class's 0 and 1, so the three types cannot collide.
         */
        private const val TYPE_EFIR_CHANNEL = 2
    }

}
