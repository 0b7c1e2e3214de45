/*
 * Shows a rounded poster image for a playlist item, with an overlay view whose IndicatorDrawable
 * paints a coloured watched-progress indicator. onFinishInflate must run before any other method,
 * because it fills the lateinit indicator fields that hideIndicator, showProgress and
 * setPlaylistItem all use. setPlaylistItem hides the indicator, starts the poster load, and only
 * in the load callback sets the category colour, shows the progress and loads the image.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.R
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory.createLazy
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.drawables.IndicatorDrawable
import ru.pelraro.channel.presentationlayer.widgets.extensions.loadPoster

class VideoItemImageWidget(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    protected val mImageSetter: ImageSetter by createLazy { ImageSetter.from(context) }
    protected val mImage: ImageView by createLazy { findViewById<ImageView>(R.id.image)!! }
    protected lateinit var mIndicator: View
    protected val mRegistry: CategoryRegistry by createLazy { CategoryRegistry.from(context) }
    protected lateinit var indicatorDrawable: IndicatorDrawable
    protected var mBorderWidth: Float = 0f
    protected var cornersRadius: Float = 0f

    fun hideIndicator() {
        mIndicator.visible = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The border width and the image's corner radius are passed together to the drawable so
        // the indicator's outline can follow the image's rounded corners.
        mBorderWidth = resources.getDimension(R.dimen.player_in_app_pip_container_width_r)
        cornersRadius = findViewById<RoundedImageView>(R.id.image)!!.cornerRadius
        mIndicator = findViewById(R.id.indicator)!!
        indicatorDrawable = IndicatorDrawable(cornersRadius, mBorderWidth)
        mIndicator.background = indicatorDrawable
    }

    fun setPlaylistItem(item: PlaylistItem?) {
        // Hiding first means a reused widget does not keep showing the previous item's indicator
        // while the new poster loads, or when item is null.
        hideIndicator()
        item?.run {
            loadPoster(mImage, posterOrPreview) { uri ->
                // The indicator takes the category's colour and shows the share already watched.
                indicatorDrawable.setColor(mRegistry.findCategory(this).color)
                // For example, startVideo 50 and duration 200 give 100 * 50 / 200 = 25 percent. A
                // duration of zero or less skips the division and shows 0.
                showProgress(if (metadata.duration > 0) (100 * metadata.startVideo / metadata.duration).toInt() else 0)
                mImageSetter.loadPlaceholder(uri, mImage, R.color.black)
            }
        }
    }

    fun showProgress(progress: Int) {
        indicatorDrawable.setProgress(progress)
        // Showing progress always makes the indicator visible again, even after hideIndicator.
        mIndicator.visible = true
    }
}
