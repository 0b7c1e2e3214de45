/*
 * Shows a list of EfirDate either in a spinner or across up to seven fixed date views, chosen by
 * the current Count, and reports each pick through DateSelectionListener. setDatesCount,
 * setSelection and setListener only store state, so they have to be called before setDates for the
 * count and selection to show. The child views are looked up lazily on first use, which means the
 * layout holding date1 to date7 and date_spinner must already be inflated by then.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.LinearLayoutCompat
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.adapters.DateAdapter

class DateChooserWidget(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs) {

    /**
     * Read only inside setDates, where it becomes the spinner position or the one date view marked
     * as selected.
     */
    private var selectedIndex: Int = 0
    private var listener: DateSelectionListener? = null
    /**
     * Kept so the spinner callback can turn a position back into a date, because the adapter is
     * filled from this same list.
     */
    private var efirDates: List<EfirDate> = ArrayList()
    private var datesCount: Count = Count.DATES_NUMBER_MOBILE
    /**
     * findViewById runs once, on first access; an id missing from the layout leaves a null entry,
     * and the tablet branch skips text setup for it.
     */
    private val datesLazy = lazy {
        listOf(
            findViewById<TextView>(R.id.date1),
            findViewById<TextView>(R.id.date2),
            findViewById<TextView>(R.id.date3),
            findViewById<TextView>(R.id.date4),
            findViewById<TextView>(R.id.date5),
            findViewById<TextView>(R.id.date6),
            findViewById<TextView>(R.id.date7)
        )
    }
    private val dates: List<TextView?> by datesLazy
    private val dateAdapterLazy = lazy { DateAdapter(context, R.layout.item_spinner_date, R.id.date) }
    private val dateAdapter: DateAdapter by dateAdapterLazy
    private val dateSpinnerLazy = lazy {
        // Configured once, on first access: the adapter, the selection callback and the touch
        // handler are attached together, and the `!!` throws here if the layout has no
        // date_spinner.
        findViewById<AppCompatSpinner>(R.id.date_spinner)!!.apply {
            adapter = dateAdapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Fires for the position set in setDates as well as for user picks, so the
                    // listener can hear about the preset date too.
                    listener?.onDateSelected(efirDates[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // no op
                }
            }
            setOnTouchListener(SpinnerTouchListener(this))
        }
    }
    private val dateSpinner: AppCompatSpinner by dateSpinnerLazy

    fun setDates(newDates: List<EfirDate>?) {
        // A null list is ignored and leaves the previously shown dates in place.
        if (newDates == null) return
        efirDates = newDates
        // The mobile count fills the spinner and hides the seven date views; a tablet count shows
        // that many date views instead of the spinner.
        if (datesCount != Count.DATES_NUMBER_TABLET_PORTRAIT
            && datesCount != Count.DATES_NUMBER_TABLET_LANDSCAPE) {
            dateAdapter.clear()
            dateAdapter.addAll(newDates)
            // Re-applied after every refill, so with selectedIndex 2 and a fresh list the spinner
            // shows the third date again.
            dateSpinner.setSelection(selectedIndex)
            dates.forEach { ViewUtils.setVisible(it, false) }
        } else {
            ViewUtils.setVisible(dateSpinner, false)
            // Example: a portrait tablet (count 4) with 6 dates shows views 0 to 3, hides view 6
            // because it has no date, and hides views 4 and 5 while still giving them text and a
            // click handler.
            dates.forEachIndexed { index, view ->
                val date = newDates.getOrNull(index)
                ViewUtils.setVisible(view, date != null && index < datesCount.count)
                if (view != null && date != null) {
                    view.text = date.name
                    view.isSelected = index == selectedIndex
                    // The click handler captures this index's date, so a later setDates call
                    // replaces it with the new list's date.
                    view.setOnClickListener { listener?.onDateSelected(date) }
                }
            }
        }
    }

    fun setDatesCount(datesCount: Count) {
        // Changing the count does not redraw anything; the new layout mode appears only on the
        // next setDates.
        if (this.datesCount == datesCount) return
        this.datesCount = datesCount
    }

    fun setListener(listener: DateSelectionListener?) {
        this.listener = listener
    }

    fun setSelection(selection: Int) {
        if (selectedIndex == selection) return
        selectedIndex = selection
    }

    interface DateSelectionListener {
        fun onDateSelected(date: EfirDate)
    }

    /**
     * The count is read only in the tablet branch, as the number of visible date views; the mobile
     * value goes to the spinner branch and is never used as a limit.
     */
    enum class Count(val count: Int) {
        DATES_NUMBER_MOBILE(0),
        DATES_NUMBER_TABLET_PORTRAIT(4),
        DATES_NUMBER_TABLET_LANDSCAPE(7)
    }

}
