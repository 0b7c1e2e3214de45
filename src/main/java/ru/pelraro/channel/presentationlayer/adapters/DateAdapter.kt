/*
 * Fills a spinner with EfirDate entries, using one layout for the closed spinner and another for
 * its drop-down rows. Both paths go through bindView, which reuses or inflates a row and writes
 * the date name. Only the drop-down path also shows which date is selected. The resource ids
 * passed to the constructor go to ArrayAdapter, but these overrides inflate their own layouts
 * instead.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class DateAdapter(context: Context, resource: Int, textViewResourceId: Int) :
    ArrayAdapter<EfirDate>(context, resource, textViewResourceId) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(R.layout.item_spinner_date, convertView, parent, position, false)
    }

    /**
     * A recycled convertView is reused as is, so it must come from the same layout as resource.
     */
    protected fun bindView(
        resource: Int,
        convertView: View?,
        parent: ViewGroup,
        position: Int,
        isDropDown: Boolean
    ): View {
        var view = convertView
        if (view == null) {
            view =
                LayoutInflater.from(context).inflate(resource, parent, false)
        }
        // A null item at this position throws here rather than producing an empty row.
        val date = getItem(position)!!
        val name = view!!.findViewById<View>(R.id.date) as TextView
        name.text = date.name
        // The closed spinner view shows only the name; in the drop-down, the name's selected state
        // and the tick image both follow date.isSelected.
        if (isDropDown) {
            val okIndicator = view.findViewById<View>(R.id.ok) as ImageView
            name.isSelected = date.isSelected
            ViewUtils.setVisible(okIndicator, date.isSelected)
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(R.layout.item_spinner_date_dropdown, convertView, parent, position, true)
    }
}
