/*
 * Binds one PlaylistItem to a video cell whose views are all optional: an image widget or a plain
 * image, a duration and a title. A tap anywhere on the cell reports the bound item through
 * PlaylistItemHolder.IListener.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.VideoItemImageWidget
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.presentationlayer.widgets.extensions.withUrl

open class SelectionVideoHolder(
    view: View,
    protected val listener: PlaylistItemHolder.IListener
) : ItemViewHolder<PlaylistItem>(view) {

    protected val image by lazy { findView(R.id.image) as ImageView? }
    protected val time by lazy { findView(R.id.time) as TextView? }
    protected val title by lazyView { findView(R.id.title) as TextView? }
    protected val videoImageWidget by lazyView { findView(R.id.image_container) as VideoItemImageWidget? }
    protected val imageSetter by lazy { ImageSetter.from(itemView.context) }
    private val timeFormatter = TimeAdapter.getInstance(context())

    init {
        itemView.setOnClickListener { listener.onItemClick(itemView, data!!) }
    }

    override fun bind(o: Any?) {
        super.bind(o)
        data?.run {
            // Without videoImageWidget, the elvis falls back to loading posterOrPreview into
            // image, which must then exist.
            videoImageWidget?.setPlaylistItem(this) ?: withUrl(image!!, posterOrPreview) {
                imageSetter.loadImage(it, image!!)
            }
            time?.text = timeFormatter.formatItemDuration(this)
            // The label selects the holder's title view while inside the PlaylistItem receiver
            // scope.
            this@SelectionVideoHolder.title?.text = getCachedTitle()
        }
    }
}
