/*
 * Extends ListAdapter so that an optional stub row can sit before the submitted list and another
 * after it, and maps adapter positions onto list positions around them. Submitting a list raises
 * isLoading until the diff commits. The commit then clears it, runs at most one action queued
 * through enqueueAction, and finally runs the caller's callback. Binding goes to the holder, and
 * optionally to an OnBindListener for positions near the end. Holder attach, detach and recycle
 * events are forwarded to the holder, and subclasses must supply holders by overriding
 * onCreateViewHolder.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder

abstract class AbstractAdapter(
        private var mInflater: LayoutInflater,
        diffCallback: DiffUtil.ItemCallback<AbstractObject>
) : ListAdapter<AbstractObject, ItemViewHolder<AbstractObject>>(diffCallback) {

    /**
     * Coroutines launched here are dispatched to the main thread, so the stub notifications posted
     * by setRightStub run after the current main-thread work rather than inline.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    interface OnBindListener {
        fun onBind(adapter: Any?, item: Any?, position: Int, holder: ItemViewHolder<*>)
    }

    protected var leftStub: Stub? = null
        private set
    protected var rightStub: Stub? = null
        private set
    private var bindListener: OnBindListener? = null
    private var bindThreshold = 0

    var isLoading = false
        protected set

    /**
     * Actions wait here until a list commit finishes; each commit runs only the head of the queue,
     * so two queued actions need two commits.
     */
    private val pendingActions: Queue<Runnable> = LinkedList()

    protected fun runNextPendingAction() {
        pendingActions.poll()?.run()
    }

    /**
     * With a three-item list and both stubs set this returns 5: position 0 is the left stub, 4 is
     * the right stub, and 1 to 3 map to list indices 0 to 2.
     */
    override fun getItemCount() = super.getItemCount() + stubCount(leftStub) + stubCount(rightStub)

    override fun submitList(list: List<AbstractObject>?) {
        submitList(list, null)
    }

    override fun submitList(list: List<AbstractObject>?, commitCallback: Runnable?) {
        isLoading = true
        // The callback fires only once the diff has been applied, so queued actions and the
        // caller's callback already see the new list.
        super.submitList(list) {
            isLoading = false
            runNextPendingAction()
            commitCallback?.run()
        }
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewDetachedFromWindow(holder)
        holder?.onPaused()
    }

    override fun onViewRecycled(holder: ItemViewHolder<AbstractObject>) {
        super.onViewRecycled(holder)
        holder?.onReleased()
    }

    // The left stub takes the first position and the right stub the last one.
    public override fun getItem(position: Int) =
            if (position == 0 && stubCount(leftStub) > 0) leftStub!!
            else if (position == itemCount - 1 && stubCount(rightStub) > 0) rightStub!!
            else super.getItem(position - stubCount(leftStub))

    override fun onBindViewHolder(
            holder: ItemViewHolder<AbstractObject>,
            position: Int,
            payloads: MutableList<Any>
    ) {
        val item = getItem(position)
        holder.bind(item)
        // Both overloads run on every bind with payloads; the payload overload adds to the full
        // bind and does not replace it.
        holder.bind(item, payloads)
        bindListener?.run {
            // With 20 items and the default threshold 7, the check 7 >= 20 - position holds for
            // positions 13 through 19, which are the last seven rows.
            if (bindThreshold == -1 || bindThreshold >= itemCount - position)
                onBind(this@AbstractAdapter, item, position, holder)
        }
    }

    fun enqueueAction(action: Runnable) {
        pendingActions.offer(action)
    }

    fun setTheme(theme: Resources.Theme) {
        // Wraps the current inflater's context with the theme. Only views inflated afterwards
        // through inflateLayout pick it up; existing holders keep their look.
        mInflater = mInflater.context.run {
            LayoutInflater.from(
                ContextThemeWrapper(this, theme)
            )
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder<AbstractObject>, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        bindListener?.run {
            if (bindThreshold == -1 || bindThreshold >= itemCount - position)
                onBind(this@AbstractAdapter, item, position, holder)
        }
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewAttachedToWindow(holder)
        holder.onRecycled()
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ItemViewHolder<AbstractObject> {
        // The base class handles no view type, so every subclass must override this for each type
        // it reports.
        throw IllegalArgumentException("ViewType is not handled: $viewType")
    }

    // A threshold of -1 reports every bound position, otherwise only the last positions.
    fun setBindListener(listener: OnBindListener?, threshold: Int = 7) {
        bindListener = listener
        bindThreshold = threshold
    }

    fun setRightStub(stub: Stub?) {
        if (rightStub == stub) return
        // Replacing one stub with another only changes the last row, while adding or removing a
        // stub changes the item count.
        val canUpdate = rightStub != null && stub != null

        rightStub = stub
        scope.launch {
            when {
                canUpdate -> notifyItemChanged(itemCount - 1)
                // super.getItemCount() + stubCount(leftStub) is the index just after the list
                // items: where the old stub sat when removing it, and the new last row when
                // inserting one.
                stub == null -> notifyItemRemoved(super.getItemCount() + stubCount(leftStub))
                stub != null -> notifyItemInserted(super.getItemCount() + stubCount(leftStub))
            }
        }
    }

    protected fun inflateLayout(@LayoutRes layoutId: Int, parent: ViewGroup) =
            inflateLayout(layoutId, parent, mInflater)

    protected fun inflateLayout(
            @LayoutRes layoutId: Int,
            parent: ViewGroup,
            inflater: LayoutInflater
    ): View = inflater.inflate(layoutId, parent, false)

    fun stubCount(stub: Stub?) = if (stub == null) 0 else 1

}
