/*
 * Shows EfirChannel.Program rows and ties each program holder to a shared MutableLiveData while
 * its view is on screen. Attach subscribes a program holder to updateTask and detach unsubscribes
 * it, so only attached rows receive updates and recycled rows stop observing. Lists must hold no
 * Stub items, since createStubHolder throws.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.SmotriChannelInfo
import ru.pelraro.channel.presentationlayer.adapters.holders.EfirProgramHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder

class ProgramAdapter(inflater: LayoutInflater, private val listener: ProgramListener,
                     private val updateTask: MutableLiveData<SmotriChannelInfo>)
    : BaseChannelAdapter(inflater, ProgramDiffCallback()) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        throw IllegalStateException("This adapter cannot contain a stub")
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewDetachedFromWindow(holder)
        // The position is not used to find the type because a holder being removed reports NO_POSITION
        // and cannot be looked up.
        // The holder's own view type is checked because a row can detach after the list was cleared,
        // and getItem would then fail.
        if (holder.itemViewType == TYPE_PROGRAM) {
            (holder as EfirProgramHolder).unobserve(updateTask)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Program is matched before the base class runs, giving it type 2, which both attach and
        // detach test.
        return if (getItem(position) is EfirChannel.Program) {
            TYPE_PROGRAM
        } else super.getItemViewType(position)
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewAttachedToWindow(holder)
        // Unlike detach, the type here is found from the current item, so the position must be
        // valid first; a holder reporting NO_POSITION is not subscribed.
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION && getItemViewType(position) == TYPE_PROGRAM) {
            (holder as EfirProgramHolder).observe(updateTask)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when(viewType) {
            TYPE_PROGRAM ->
                EfirProgramHolder(inflateLayout(R.layout.item_tv_program, parent), listener) as ItemViewHolder<AbstractObject>
            else -> super.onCreateViewHolder(parent, viewType)
        }

    }

    /**
     * One listener serves both stub clicks and program clicks.
     */
    interface ProgramListener : StubHolder.StubClickListener, EfirProgramHolder.ProgramClickListener

    companion object {
        private const val TYPE_PROGRAM = 2
    }
}
