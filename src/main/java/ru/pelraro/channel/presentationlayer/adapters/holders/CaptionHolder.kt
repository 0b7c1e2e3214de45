/*
 * Shows a Caption's text in a title view that is looked up on first use. bind leaves the title
 * unchanged when data is null.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.drawable.ViewIds
import ru.pelraro.channel.objects.Caption

class CaptionHolder(view: View) : ItemViewHolder<Caption>(view) {

    protected val mTitle: TextView by lazy { findView<TextView>(ViewIds.title) }

    override fun bind(any: Any?) {
        super.bind(any)

        data?.also { caption ->
            mTitle.text = caption.text
        }
    }

}
