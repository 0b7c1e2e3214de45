/*
 * Binds a Stub item to a placeholder row: while the stub is pending a shimmer runs and is shown,
 * and the container appears only when the stub has an error. Clicks on submit go to the optional
 * listener with the row view and the bound stub.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import com.facebook.shimmer.ShimmerFrameLayout
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

internal class ContentStubHolder(
    view: View,
    private val listener: StubHolder.StubClickListener?) : ItemViewHolder<Stub>(view), View.OnClickListener {
    val shimmer by lazy { findViewById<ShimmerFrameLayout>(ViewIds.shimmer)!! }
    val container by lazy { findViewById<View>(ViewIds.container)!! }
    val submit by lazy { findViewById<View>(ViewIds.submit)!! }

    init {
        // Reading submit here resolves its lazy lookup during construction, so the row view must
        // already contain the submit id.
        submit.setOnClickListener(this)
    }

    override fun bind(o: Any?) {
        super.bind(o)
        with(getItem()) {
            if (this == null) {
                return
            }
            when {
                isPending -> shimmer.startShimmer()
                !isPending -> shimmer.stopShimmer()
            }
            ViewUtils.visible(shimmer, isPending)
            val hasError = this.error != null
            ViewUtils.visible(container, hasError)
        }
    }

    override fun onClick(view: View?) {
        if (listener != null) {
            listener.onStubClick(itemView, getItem()!!)
        }
    }

}
