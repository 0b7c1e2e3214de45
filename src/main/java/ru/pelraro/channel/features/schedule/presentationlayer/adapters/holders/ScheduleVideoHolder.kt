/*
 * Binds one video row of the schedule: cached title, a rounded poster chosen for a fixed pixel
 * width, and category and time only for lead items. Rounded card corners and the category-colored
 * background come from BaseScheduleHolder, whose setTextOrHide hides labels left empty. A click
 * reports the whole row view, while a long click reports the image view.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.pelraro.channel.features.schedule.DimenIds
import ru.pelraro.channel.features.schedule.ViewIds
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper

class ScheduleVideoHolder(
        view: View, listener: ScheduleVideoListener)
    : BaseScheduleHolder<ScheduleVideoItem>(view) {
    interface ScheduleVideoListener {
        fun onVideoClick(view: View, item: ScheduleVideoItem)
        fun onVideoLongClick(view: View, item: ScheduleVideoItem)
    }

    private val clickView = findView<View>(ViewIds.clicker)
    val imageView = findView(ViewIds.image) as ImageView
    private val timeView = findView(ViewIds.time) as TextView
    private val categoryView = findView(ViewIds.category) as TextView
    private val titleView = findView(ViewIds.title) as TextView

    /**
     * Passed to getImageAt so the image chosen from posterOrPreview fits this width.
     */
    private val imageWidth = context.resources.getDimensionPixelSize(DimenIds.schedule_video_image_width)
    private val imageRadius = context.resources.getDimension(DimenIds.schedule_video_image_radius)
    private val imageLoader = ImageSetter.from(context)

    init {
        OutlineClipper.clipRadius(imageView, imageRadius)
        clickView.setOnClickListener {
            // view here is the constructor's row view, not clickView, because the lambda's own
            // argument is shadowed by data's it.
            data?.let { listener.onVideoClick(view, it) }
        }
        clickView.setOnLongClickListener {
            data?.let { listener.onVideoLongClick(imageView, it) }
            // The long click is consumed even when no item is bound.
            true
        }
    }

    override fun bind(item: Any?) {
        super.bind(item)
        val item = data ?: return
        titleView.text = item.video.getCachedTitle()
        // Non-lead items pass null, which empties and hides both labels so a recycled lead row
        // leaves no stale text.
        if (item.isLead) {
            setTextOrHide(categoryView, item.category.title)
            setTextOrHide(timeView, item.displayTime)
        } else {
            setTextOrHide(categoryView, null)
            setTextOrHide(timeView, null)
        }
        val posterOrPreview = item.video.posterOrPreview
        val url = posterOrPreview.getImageAt(imageWidth)
        imageLoader.loadImage(url, imageView)
    }
}
