/*
 * Shows a thumbnail preview with a "-remaining" time label, and slides its frame sideways so it
 * sits over the current position. The constructor reads an optional load width from the layout
 * attributes. Each updateProgress call sets the label, asks the image setter for the thumbnail
 * frame at the current second, and then places the frame. The frame, image and time children are
 * looked up lazily with `!!`, so updateProgress throws if called before those views exist.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.selectThumbnail
import ru.pelraro.channel.presentationlayer.StyleableIds
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

class PreviewWidget(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    companion object

    val frame by lazy { findViewById<View>(ViewIds.frame)!! }
    val image by lazy { findViewById<ImageView>(ViewIds.image)!! }
    val time by lazy { findViewById<TextView>(ViewIds.time)!! }
    protected val mImageSetter: ImageSetter by lazy { ImageSetter.from(context) }
    protected var mPreviewLoadWidth = 0

    init {
        val array = context.obtainStyledAttributes(attrs, StyleableIds.PreviewWidget, 0, 0)
        try {
            // The default of -1 marks the attribute as absent, and updateProgress then falls back
            // to the image's measured width when choosing a thumbnail size.
            mPreviewLoadWidth = array.getDimension(StyleableIds.PreviewWidget_preview_load_width, -1f).toInt()
        } catch (t: Throwable) {
            // keep the default width when the attribute cannot be read
        } finally {
            array.recycle()
        }
    }

    fun updateProgress(playlistItem: PlaylistItem?, previewPosition: Long, previewDuration: Long) {
        val ptime = PlaylistItem.formatShort(previewDuration - previewPosition)
        time.text = "-" + ptime

        val previewWidth = if (mPreviewLoadWidth >= 0) mPreviewLoadWidth else image.measuredWidth
        playlistItem?.content?.thumbnails?.let { thumbnails ->
            val thumbnail = thumbnails.selectThumbnail(previewWidth)
            // The position is in milliseconds and truncated to whole seconds, so 59_999 ms loads
            // the frame for second 59.
            val previewSecond = TimeUnit.MILLISECONDS.toSeconds(previewPosition)
            mImageSetter.loadThumbnail(thumbnail, image, previewSecond)
        }

        // move the preview frame over the current position, kept within the margins
        val lp = frame.layoutParams as ViewGroup.MarginLayoutParams
        val lpLeftMargin = lp.leftMargin
        val lpRightMargin = lp.rightMargin
        val parentWidth = width
        val maxTranslationX = parentWidth - frame.width - lpRightMargin
        val minTranslationX = lpLeftMargin
        // The position is mapped to the parent's width, then the frame is centered on it and
        // clamped. Example: width 1000, duration 200_000, position 50_000 gives 250; minus left
        // margin 16 gives 234; minus half a 100 px frame gives 184, which lies inside the range
        // 16..884.
        var positionX = (parentWidth / 1f / previewDuration * previewPosition).toInt()
        positionX -= lpLeftMargin
        val frameTranslationX = min(max(positionX - frame.width / 2, minTranslationX), maxTranslationX)
        // A zero-length animation applies the translation at once, but still goes through the
        // frame's animator.
        frame.animate().apply {
            duration = 0
            translationX(frameTranslationX.toFloat())
        }.start()
    }
}
