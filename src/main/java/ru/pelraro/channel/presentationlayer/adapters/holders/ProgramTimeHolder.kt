/*
 * Shows a scheduled broadcast as a relative time plus its name, and sends the bound EfirDate to
 * the listener when the confirm button is tapped.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView

import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class ProgramTimeHolder(view: View, protected val listener: ProgramTimeListener) : ItemViewHolder<EfirDate>(view) {

    interface ProgramTimeListener {
        fun onProgramTimeClick(date: EfirDate)
    }

    protected val programTime by lazy { findView<TextView>(R.id.program_time) }
    protected val confirmButton by lazy { findView<View>(R.id.confirm_button) }
    /**
     * TimeAdapter.getInstance is used only to turn the date's time into relative wording.
     */
    protected val timeAdapter by lazyValue { TimeAdapter.getInstance(context()) }

    init {
        confirmButton.setOnClickListener {
            listener.onProgramTimeClick(data!!)
        }
    }

    override fun bind(data: Any?) {
        super.bind(data)

        val date = getItem()
        // Without a bound date, programTime keeps whatever text it already had.
        if(date != null) {
            val pattern = context().getString(R.string.program_notification_patters)
            val relative = timeAdapter.formatRelativeDate(date.time)
            // The pattern takes the relative time as its first argument and the broadcast name as
            // its second.
            val text = String.format(pattern, relative, date.name)
            programTime.text = text
        }

    }
}
