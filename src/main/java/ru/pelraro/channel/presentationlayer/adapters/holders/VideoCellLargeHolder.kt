/*
 * Binds a playlist item in a large list cell and reports clicks on it. Views are looked up lazily,
 * and the image wrapper's corners are clipped once when the holder is built. Each bind fills the
 * title, duration, image and bookmark icon from the item inside the bound cell. A tap on the
 * bookmark is sent to the listener as a bookmark action, and any other tap on the row is sent as
 * an item click.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.Cell
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.CornerRadius
import ru.pelraro.channel.presentationlayer.widgets.extensions.resolveImageUrl

class VideoCellLargeHolder(
    view: View, 
    private val listener: PlaylistItemHolder.IListener
) : ItemViewHolder<Cell<PlaylistItem>>(view), View.OnClickListener {
    
    protected val wrapper: View? by lazy { 
        findView<View>(R.id.image_wrapper) 
    }
    
    protected val image: ImageView by lazy { 
        findView<ImageView>(R.id.image) 
    }
    
    protected val title: TextView by lazy { 
        findView<TextView>(R.id.title) 
    }
    
    protected val time: TextView? by lazy { 
        findView<TextView>(R.id.time) 
    }
    
    protected val bookmark: ImageView? by lazy { 
        findView<ImageView>(R.id.bookmark) 
    }

    /**
     * Read from resources once and used only in init to clip the wrapper.
     */
    protected val imageCorner: Float by lazy { 
        itemView.resources.getDimension(R.dimen.large_cell_image_corner) 
    }
    
    protected val imageSetter by lazy { ImageSetter.from(itemView.context) }

    /**
     * The holder is the click listener for both the row and the bookmark, so onClick tells them
     * apart by view id.
     */
    init {
        itemView.setOnClickListener(this)
        bookmark?.setOnClickListener(this)
        
        wrapper?.let { CornerRadius.OutlineClipper.clipRadius(it, imageCorner) }
    }

    override fun bind(item: Any?) {
        super.bind(item)
        
        // If there is no cell or no item, nothing is updated and the views keep whatever a
        // previous bind set.
        data?.data?.let {
            title.text = it.getCachedTitle()
            time?.text = it.formattedDuration

            bindImage(it)
            bindBookmark(it)
        }

    }

    protected fun bindImage(item: PlaylistItem) {
        // The resolved URL is passed to the callback, which hands the actual loading to the shared
        // ImageSetter.
        resolveImageUrl(image, item.posterOrPreview) {
            imageSetter.loadImage(it, image)
        }

    }

    override fun onClick(v: View) {
        // Both click paths read data with !!, so a click that arrives before bind throws.
        if (v.id == R.id.bookmark) {
            listener.onItemAction(
                itemView,
                data!!.data, PlaylistItemHolder.IListener.Actions.bookmark
            )
        }
        else {
            listener.onItemClick(itemView, data!!.data)
        }
    }

    protected fun bindBookmark(item: PlaylistItem) {
        // The icon is filled when the item's metadata says it is bookmarked and empty otherwise;
        // nothing happens if the layout has no bookmark view.
        val img_bookmark_filled = if (item.metadata.isBookmarked) R.drawable.img_bookmark_filled else R.drawable.img_bookmark_empty
        bookmark?.setImageResource(img_bookmark_filled)
    }

}
