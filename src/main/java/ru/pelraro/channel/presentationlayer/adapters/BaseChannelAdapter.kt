/*
 * Splits list items into stub rows and all other rows, giving each subclass a place to supply its
 * own stub holder. Subclasses test their own item classes first in getItemViewType and
 * onCreateViewHolder, then hand anything unmatched down to this class.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder

abstract class BaseChannelAdapter(inflater: LayoutInflater, diffCallback: DiffUtil.ItemCallback<AbstractObject>)
    : AbstractAdapter(inflater, diffCallback) {

    /**
     * Called only for the stub view type; subclasses that never show stubs throw here.
     */
    abstract fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject>

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is Stub) {
            TYPE_STUB
        } else TYPE_ABSTRACT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when(viewType) {
            TYPE_STUB -> createStubHolder(parent)
            else -> {
                super.onCreateViewHolder(parent, viewType)
                throw NullPointerException()
            }
        }
    }

    companion object {
        private const val TYPE_ABSTRACT = 0
        private const val TYPE_STUB = 1
    }

}
