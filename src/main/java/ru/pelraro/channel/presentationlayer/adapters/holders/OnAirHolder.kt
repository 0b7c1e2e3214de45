/*
 * Binds an OnAirItem into a list row: its PlaylistItem supplies the title, duration and poster,
 * and the OnAirItem itself formats an optional start time. Child views are looked up lazily on
 * first use. A tap hands the poster view and the wrapped PlaylistItem to the OnAirListener, so
 * bind must run before any click.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.objects.video.OnAirItem
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

open class OnAirHolder(view: View, private val mListener: OnAirListener)
    : ItemViewHolder<OnAirItem>(view), View.OnClickListener {
    protected val mImage by lazy { findView<ImageView>(R.id.image) }
    protected val mTitle by lazy { findView<TextView>(R.id.title) }
    protected val mTime by lazy { findView<TextView>(R.id.time) }
    protected val mStartTime by lazy { findView<TextView>(R.id.start_time) }
    protected val mImageWidth by lazy {
        itemView.resources.getDimension(R.dimen.on_air_item_width).toInt()
    }
    protected val mImageSetter by lazy { ImageSetter.from(itemView.context) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: Any?) {
        super.bind(data)

        // Throws if no data or no item is bound.
        val item = this.data?.item!!
        mTitle.text = item.getCachedTitle()
        mTime.text = item.formattedDuration
        // The start-time view is optional, so layouts without it still bind.
        mStartTime?.let {
            it.text = this.data?.formatStartTime()
            // Hidden when the formatted start time is empty, so no blank gap is left.
            ViewUtils.setVisible(it, it.length() > 0)
        }

        // The image variant is chosen by the row width in pixels, truncated from the dimension
        // resource.
        mImageSetter.loadImage(item.posterOrPreview.getImageAt(mImageWidth), mImage)
    }

    override fun onClick(view: View?) {
        // Throws if the row is tapped before any data was bound.
        mListener.onItemClick(mImage, (data ?: throw NullPointerException()).item)
    }

    interface OnAirListener {
        fun onItemClick(image: View, item: PlaylistItem)
    }
}
