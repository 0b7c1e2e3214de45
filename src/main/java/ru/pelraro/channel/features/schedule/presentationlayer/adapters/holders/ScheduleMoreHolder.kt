/*
 * Binds the row that stands for further schedule entries, showing their count through a string
 * pattern; a click passes the row view and the bound item to the listener.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView

import ru.pelraro.channel.features.schedule.StringIds
import ru.pelraro.channel.features.schedule.ViewIds
import ru.pelraro.channel.features.schedule.objects.ScheduleMore

class ScheduleMoreHolder(view: View, listener: ScheduleMoreListener): BaseScheduleHolder<ScheduleMore>(view) {
    interface ScheduleMoreListener {
        fun onMoreClick(view: View, more: ScheduleMore)
    }

    /**
     * Looked up on first use, which is the first bind.
     */
    val titleView by lazy {
        findView(ViewIds.title) as TextView
    }
    private val pattern = context.getString(StringIds.schedule_video_more_pattern)

    init {
        view.setOnClickListener {
            data?.let { listener.onMoreClick(view, it) }
        }
    }

    override fun bind(item: Any?) {
        super.bind(item)
        data?.let { more ->
            val text = pattern.format(more.items.size)
            titleView.text = text
        }
    }
}
