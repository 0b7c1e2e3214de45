/*
 * Shows a search Query's value in a row and shows the remove button only for local queries. Taps
 * on the row container and on the remove button both go to onClick, which passes the row view and
 * the bound query to the IListener.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.features.search.R
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class QueryHolder(
    view: View,
    private val listener: IListener
) : ItemViewHolder<Query>(view), View.OnClickListener {
    protected val itemContainer by lazy { findView<View>(R.id.item) }
    protected val textView by lazy { findView<TextView>(R.id.text) }
    protected val removeButton by lazy { findView<View>(R.id.remove) }

    init {
        itemContainer.setOnClickListener(this)
        removeButton.setOnClickListener(this)
    }

    override fun bind(o: Any?) {
        super.bind(o)
        val item = data
        // When data is null, the run block is skipped and the elvis gives false, so the button
        // hides and the text keeps its old value.
        val removable = item?.run {
            textView.text = value
            isLocal
        } ?: false
        ViewUtils.setVisible(removeButton, removable)
    }

    override fun onClick(v: View?) {
        // A click before bind has set data throws here.
        val item = data!!
        if (v == removeButton) {
            listener.onRemoveClick(itemView, item)
        } else {
            listener.onItemClick(itemView, item)
        }
    }

    interface IListener {
        fun onItemClick(view: View, query: Query)
        fun onRemoveClick(view: View, query: Query)
    }
}
