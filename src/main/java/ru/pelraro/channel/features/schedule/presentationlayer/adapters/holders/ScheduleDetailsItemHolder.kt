/*
 * Shows one entry of a schedule details list: cached title, display time, category color and a
 * poster or preview image, with a click area and a separate menu button that report to the
 * listener. The row at adapter position 0 acts as a header that shows the category title and takes
 * its title line count from its own resource, while every other row hides and clears the category.
 * Because the position is read during bind, a row that moves into or out of position 0 keeps its
 * old layout until it is bound again.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.pelraro.channel.features.schedule.DimenIds
import ru.pelraro.channel.features.schedule.ScheduleResourceIds
import ru.pelraro.channel.features.schedule.ViewIds
import ru.pelraro.channel.features.schedule.objects.ScheduleItem
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.extensions.increaseHitArea
import ru.pelraro.channel.presentationlayer.widgets.extensions.withImageUrl
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class ScheduleDetailsItemHolder(
    private val rootView: View,
    val listener: ScheduleDetailsListener
) : ItemViewHolder<ScheduleItem>(rootView) {
    interface ScheduleDetailsListener {
        fun onItemClick(item: ScheduleItem)
        fun onMenuClick(item: ScheduleItem, view: View)
    }

    protected val imageLoader = ImageSetter.from(context)
    private val clickView = findView<View>(ViewIds.clicker)
    val imageView = findView(ViewIds.image) as ImageView
    private val timeView = findView(ViewIds.time) as TextView
    private val categoryView = findView(ViewIds.category) as TextView
    private val titleView = findView(ViewIds.title) as TextView
    private val menuView = findView<View>(ViewIds.schedule_menu)
    init {
        clickView.setOnClickListener {
            data?.let { listener.onItemClick(it) }
        }
        // The menu button is small, so its touch area is grown by a dimension resource.
        menuView.increaseHitArea(context.resources.getDimensionPixelSize(DimenIds.details_menu_hit_area_delta))
        menuView.setOnClickListener { view -> listener.onMenuClick(data!!, view) }
    }

    override fun bind(item: Any?) {
        super.bind(item)
        // Everything below reads data, so this must follow super.bind.
        val item = data ?: return
        val playlist = item.detailedPlaylistItem
        val current = playlist.playlistItem
        titleView.text = current.getCachedTitle()
        val time = item.displayTime
        timeView.text = time
        // An empty display time hides the label instead of leaving an empty tinted badge.
        timeView.setVisible(time.isNotEmpty())
        timeView.background.setTint(item.color)
        itemView.setBackgroundColor(item.color)
        if (adapterPosition == 0) {
            categoryView.text = playlist.category.title
            titleView.maxLines = context.resources.getInteger(
                ScheduleResourceIds.schedule_details_first_item_title_lines)
            categoryView.setVisible(true)
        } else {
            titleView.maxLines = context.resources.getInteger(
                ScheduleResourceIds.schedule_details_item_title_lines)
            categoryView.setVisible(false)
            // Cleared so that a recycled header view does not carry its category text into an
            // ordinary row.
            categoryView.text = ""
        }
        // Loading goes through imageLoader only inside the callback that withImageUrl passes a url
        // to.
        imageView.withImageUrl(current.posterOrPreview) { url ->
            imageLoader.loadImage(url, imageView)
        }
    }

}
