/*
 * Row for a PseudoCategory in search results. bind shows the category's name, and a click anywhere
 * on the row passes the bound category to CategoryListener.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.filter.PseudoCategory
import java.text.DecimalFormat

class CategorySearchHolder(view: View, protected val mListener: CategoryListener) : ItemViewHolder<PseudoCategory>(view) {
    
    companion object {
        /**
         * Groups digits in threes and uses a space as the decimal separator. The symbols are set
         * back after editing because the decimalFormatSymbols getter returns a copy.
         */
        val AMOUNT_FORMATTER = DecimalFormat().apply {
            isGroupingUsed = true
            groupingSize = 3
            with(decimalFormatSymbols) {
                decimalSeparator = ' '
                this@apply.decimalFormatSymbols = this
            }
        }
    }

    val title: TextView by lazyView { findView<TextView>(R.id.title) }
    protected val count: TextView by lazyView { findView<TextView>(R.id.count) }
    
    init {
        itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Throws if the row is clicked before a category is bound.
                mListener.onCategoryClick(
                        data ?: throw NullPointerException()
                )
            }
        })
    }

    override fun bind(any: Any?) {
        super.bind(any)
        data?.also {
            title.text = it.name
        }
    }

    interface CategoryListener {
        fun onCategoryClick(category: PseudoCategory)
    }

}
