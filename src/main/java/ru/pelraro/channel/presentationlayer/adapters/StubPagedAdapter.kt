/*
 * Applies the same stub scheme as the list adapters to a PagedListAdapter: an optional stub row
 * can sit before and after the paged items, and positions shift around them. Stub rows get view
 * type 1 and a holder from createStubHolder, and every other row is built by
 * createPlaceholderHolder. Both factories throw until a subclass overrides them. setStub adds,
 * swaps or removes the trailing stub and notifies the adapter at once on the calling thread.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.adapters.callbacks.BaseDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder

abstract class StubPagedAdapter(
        calculator: BaseDiffCallback<AbstractObject> =
                ClassDiffCallback()
) : PagedListAdapter<AbstractObject, ItemViewHolder<AbstractObject>>(calculator) {

    private var leftStub: Stub? = null
    private var rightStub: Stub? = null

    override fun onBindViewHolder(holder: ItemViewHolder<AbstractObject>, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewDetachedFromWindow(holder)
        holder.onPaused()
    }

    override fun onViewRecycled(holder: ItemViewHolder<AbstractObject>) {
        super.onViewRecycled(holder)
        holder.onReleased()
    }

    override fun getItemCount() = super.getItemCount() + stubCount(leftStub) + stubCount(rightStub)

    override fun getItemViewType(position: Int): Int {
        // Any non-stub row, including one not loaded yet, gets RecyclerView's default type 0 and
        // so reaches createPlaceholderHolder.
        return if (getItem(position) is Stub) STUB_TYPE else super.getItemViewType(position)
    }

    // The left stub takes the first position and the right stub the last one.
    override fun getItem(position: Int): AbstractObject? {
        // The stub branches never return null because stubCount is checked first; only the paged
        // branch can return null, for an item that is not loaded yet.
        return if (position == 0 && stubCount(leftStub) > 0) leftStub
        else if (position == itemCount - 1 && stubCount(rightStub) > 0) rightStub
        else super.getItem(position - stubCount(leftStub))
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ItemViewHolder<AbstractObject> {
        return when (viewType) {
            STUB_TYPE -> createStubHolder(parent)
            else -> createPlaceholderHolder(parent)
        } as ItemViewHolder<AbstractObject>
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewAttachedToWindow(holder)
        holder.onRecycled()
    }

    protected open fun createStubHolder(parent: ViewGroup): ItemViewHolder<Stub> {
        throw IllegalArgumentException("createStubHolder method is not implemented")
    }

    protected open fun createPlaceholderHolder(parent: ViewGroup): ItemViewHolder<Stub> {
        throw IllegalArgumentException("createPlaceHolder method is not implemented")
    }

    fun setStub(stub: Stub?) {
        if (rightStub == stub) return
        val canUpdate = rightStub != null && stub != null

        rightStub = stub
        when {
            // Unlike setRightStub in AbstractAdapter, these notifications are issued directly and
            // not posted through a coroutine. With 10 items and no left stub, adding a stub
            // inserts position 10 and removing it removes position 10.
            canUpdate -> notifyItemChanged(itemCount - 1)
            rightStub == null -> notifyItemRemoved(super.getItemCount() + stubCount(leftStub))
            rightStub != null -> notifyItemInserted(super.getItemCount() + stubCount(leftStub))
        }
    }

    fun stubCount(stub: Stub?) = if (stub == null) 0 else 1

    companion object {
        private const val STUB_TYPE = 1
    }

}
