/*
 * Shows a PlaylistItem as a gallery tile with a poster, an episode number, a duration badge and a
 * dimming foreground. The item's category and the stored selectedPosition decide how the tile
 * looks. setSelectedPosition only saves the value, so the tile changes on the next bind. Clicks
 * and long clicks on the image go to the optional ItemActionListener together with the currently
 * bound item.
 */
package ru.pelraro.channel.features.playlist_gallery.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import ru.pelraro.channel.features.playlist_gallery.Colors
import ru.pelraro.channel.features.playlist_gallery.Dimens
import ru.pelraro.channel.features.playlist_gallery.PlaylistGalleryIds
import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper

class PlaylistGalleryVideoHolder(view: View, listener: ItemActionListener?) : ItemViewHolder<PlaylistItem>(view) {

    val layout: View by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.layout)
    }
    val image: ImageView by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.image) as ImageView
    }
    val number: TextView by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.number) as TextView
    }
    val time: TextView by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.time) as TextView
    }
    val foreground: View by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.foreground)
    }
    /**
     * Unlike the lazy fields, these two are created eagerly and call context() while the holder is
     * being constructed.
     */
    private val timeFormatter = TimeAdapter.getInstance(context())
    private val categoryRegistry = CategoryRegistry.from(context())
    protected val mImageWidth: Int by lazy {
        context().resources.getDimension(Dimens.playlist_item_width).toInt()
    }
    protected val mImageRadius: Float by lazy {
        context().resources.getDimension(Dimens.playlist_item_image_radius)
    }
    protected val mImageSetter: ImageSetter by lazy {
        ImageSetter.from(itemView.context)
    }
    /**
     * Holds the URL last given to mImageSetter, so rebinding with the same URL skips reloading the
     * image.
     */
    private var lastImageUrl: String? = null
    private var selectedPosition: Int? = null

    init {
        // The whole layout is clipped once here, rather than on each bind.
        OutlineClipper.clipRadius(layout, mImageRadius)
        image.setOnClickListener {
            listener?.onItemClick(it, data!!)
        }
        image.setOnLongClickListener {
            listener?.onItemLongClick(it, data!!)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }

    override fun bind(data: Any?) {
        super.bind(data)
        val item = this.data ?: return

        val category: Category = categoryRegistry.findCategory(item)
        val imageUrl = item.posterOrPreview.getImageAt(mImageWidth)
        if (imageUrl != lastImageUrl) {
            mImageSetter.loadImage(imageUrl, image)
            lastImageUrl = imageUrl
        }
        number.text = item.series?.episodeString
        // Snapshot of the mutable field, so the comparison below reads a single value.
        val selectedPosition = selectedPosition
        val position = adapterPosition
        // For example, if selectedPosition is 3 and adapterPosition is 3, the badge gets the
        // category color and the foreground is hidden. If selectedPosition is null, no tile is
        // selected and every tile gets the inactive color.
        val selected = selectedPosition != null && selectedPosition == position
        // Trailers are detected by the category name string and hide both the number and the
        // duration.
        val trailer = category.name == "trailer"
        val color = if (selected) category.color else ContextCompat.getColor(context(), Colors.inactive_category_color)
        time.background.setTint(color)
        time.text = timeFormatter.formatItemDuration(item)
        ViewUtils.setVisible(time, !trailer)
        ViewUtils.setVisible(number, !trailer)
        ViewUtils.setVisible(foreground, !selected)
    }

    fun setSelectedPosition(position: Int?) {
        selectedPosition = position
    }

    interface ItemActionListener {
        fun onItemClick(view: View, item: PlaylistItem)
        fun onItemLongClick(view: View, item: PlaylistItem)
    }
}
