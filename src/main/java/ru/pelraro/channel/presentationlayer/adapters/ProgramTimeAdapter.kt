/*
 * Lists EfirDate entries through ProgramTimeHolder, diffing with ClassDiffCallback. EfirDate items
 * become type 2; other items fall back to BaseChannelAdapter, where a Stub reaches
 * createStubHolder and throws, so lists must not contain stubs.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ProgramTimeHolder

class ProgramTimeAdapter(inflater: LayoutInflater, private val listener: ProgramTimeListener)
    : BaseChannelAdapter(inflater, ClassDiffCallback()) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        throw IllegalStateException("ProgramTimesAdapter has no StubHolder")
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) is EfirDate) {
            TYPE_PROGRAM_TIME
        } else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when(viewType) {
            TYPE_PROGRAM_TIME ->
                ProgramTimeHolder(inflateLayout(R.layout.item_tv_program_time, parent), listener) as ItemViewHolder<AbstractObject>
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Adapter-level alias of ProgramTimeHolder.ProgramTimeListener, passed to every date holder.
     */
    interface ProgramTimeListener : ProgramTimeHolder.ProgramTimeListener

    companion object {
        /**
         * 2 keeps clear of the base class's types 0 and 1.
         */
        private const val TYPE_PROGRAM_TIME = 2
    }
}
