/*
 * Renders a Stub inside a StubWidget, which must be the holder's root view because the constructor
 * casts it. A pending stub shows the widget's pending state; otherwise the widget shows the
 * default error text with a retry action.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.StringResources
import ru.pelraro.channel.presentationlayer.widgets.StubWidget

open class StubHolder(view: View, private val listener: StubClickListener?): ItemViewHolder<Stub>(view), View.OnClickListener {
    interface StubClickListener {
        fun onStubClick(view: View, stub: Stub)
    }

    private val widget: StubWidget = view as StubWidget
    protected val mDefaultError: String by lazy { context().getString(StringResources.app_stub_message_default) }

    override fun bind(o: Any?) {
        super.bind(o)

        data?.let { stub ->
            if (stub.isPending)
                widget.showPending()
            else {
                // This holder is the action's click handler, so a retry tap reaches onClick and
                // then the optional listener.
                widget.setSubmitAction(StringResources.app_retry_more, this)
                widget.setMessage(mDefaultError)
                widget.showMessage()
            }
        }
    }

    override fun onClick(v: View) {
        listener?.onStubClick(itemView, data!!)
    }
}
