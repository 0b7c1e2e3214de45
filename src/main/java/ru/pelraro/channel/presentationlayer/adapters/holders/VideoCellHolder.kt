/*
 * Binds a Cell that wraps a PlaylistItem into a video cell showing its title, formatted duration
 * and an image sized to the playlist item width. Taps on the row or the optional block view both
 * call onClick, which hands the wrapped item to the PlaylistItemHolder.IListener.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.drawable.DimenResources
import ru.pelraro.channel.drawable.ViewIds
import ru.pelraro.channel.objects.Cell
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.visible

class VideoCellHolder(view: View, private val mListener: PlaylistItemHolder.IListener): ItemViewHolder<Cell<PlaylistItem>>(view), View.OnClickListener {

    protected val mImage by lazy { findView<ImageView>(ViewIds.image) }
    protected val mBlock by lazy { findView<View>(ViewIds.block) }
    protected val mTitle by lazy { findView<TextView>(ViewIds.title) }
    protected val mTime by lazy { findView<TextView>(ViewIds.time) }

    protected val mImageWidth by lazy { itemView.resources.getDimension(DimenResources.playlist_item_width).toInt() }
    protected val mImageSetter by lazy { ImageSetter.from(itemView.context) }

    init {
        itemView.setOnClickListener(this)

        // mBlock may be absent from the layout, so it is handled through a safe call; when present
        // it is hidden and shares the row's click handler.
        mBlock?.let { thisBlock ->
            thisBlock.setOnClickListener(this)
            thisBlock.visible = false
        }
    }

    override fun bind(o: Any?) {
        super.bind(o)

        data?.let { cell ->
            cell.data?.let { item ->
                mTitle.text = item.getCachedTitle()
                mTime.text = item.formattedDuration
                loadImage(item)
            }
        }
    }

    override fun onClick(view: View?) {
        // data!! throws if the row is tapped before it is bound to a cell.
        mListener.onItemClick(itemView, data!!.data)
    }

    protected open fun loadImage(item: PlaylistItem) {
        // Picks the image from posterOrPreview by the pixel width of
        // DimenResources.playlist_item_width, truncated to Int; the method is open so subclasses
        // can load differently.
        val image = item.posterOrPreview.getImageAt(mImageWidth)
        mImageSetter.loadImage(image, mImage)
    }
}
