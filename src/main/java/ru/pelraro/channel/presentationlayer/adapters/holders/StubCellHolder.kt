/*
 * Shows a stub cell: bind makes the pending view visible while the Stub is pending and the retry
 * view otherwise.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import ru.pelraro.channel.drawable.ViewIds
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.widgets.visible

class StubCellHolder(view: View, private val listener: StubHolder.StubClickListener?): ItemViewHolder<Stub>(view), View.OnClickListener {
    protected val mPending: View by lazy { findView<View>(ViewIds.pending) }
    protected val mRetry: View by lazy { findView<View>(ViewIds.retry) }

    /**
     * Only the retry view is clickable, and reading mRetry here resolves it while the holder is
     * built.
     */
    init { mRetry.setOnClickListener(this) }

    override fun bind(o: Any?) {
        super.bind(o)

        data?.let { stub ->
            mPending.visible = stub.isPending
            mRetry.visible = !stub.isPending
        }
    }

    override fun onClick(v: View) {
        // Passes the whole row view rather than v, the tapped retry view.
        listener?.onStubClick(itemView, data!!)
    }
}
