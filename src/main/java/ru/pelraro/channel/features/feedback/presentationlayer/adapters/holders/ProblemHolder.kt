/*
 * Shows a Problem's title in a list row and passes the bound Problem to a ProblemClickListener
 * when the row is tapped. The holder itself is the row's click listener, registered once in init.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder

class ProblemHolder(view: View, private val mListener: ProblemHolder.ProblemClickListener)
    : ItemViewHolder<Problem>(view), View.OnClickListener {
    protected val mTitle by lazy { findView(ViewIds.title) as TextView }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A Problem must be bound before the row is tapped, otherwise the !! throws.
        mListener.onItemClick(data!!)
    }

    override fun bind(item: Any?) {
        super.bind(item)
        mTitle.text = data?.title
    }

    interface ProblemClickListener {
        fun onItemClick(problem: Problem)
    }

}
