package ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView

import ru.pelraro.channel.features.schedule.DimenIds
import ru.pelraro.channel.features.schedule.objects.BaseScheduleItem
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper
import ru.pelraro.channel.presentationlayer.widgets.setVisible

abstract class BaseScheduleHolder<T : BaseScheduleItem> constructor(view: View)
    : ItemViewHolder<T>(view) {
    private val cardRadius = context.resources.getDimension(DimenIds.schedule_video_card_radius)
    init {
        OutlineClipper.clipRadius(itemView, cardRadius)
    }

    override fun bind(item: Any?) {
        // Runs before super.bind, so data is still the previous item and the background is
        // repainted only when the category color changes. A null new color keeps the old
        // background.
        updateCategoryColor(data, item as? BaseScheduleItem)
        super.bind(item)
    }

    protected fun updateCategoryColor(old: BaseScheduleItem?, new: BaseScheduleItem?) {
        if (old?.category?.color != new?.category?.color) {
            val color = new?.category?.color
            if (color != null) {
                itemView.setBackgroundColor(color)
            }
        }
    }

    protected fun setTextOrHide(view: TextView, text: String?) {
        view.text = text
        // Visibility follows the text actually set, so null or empty text hides the view.
        view.setVisible(view.length() > 0)
    }
}
