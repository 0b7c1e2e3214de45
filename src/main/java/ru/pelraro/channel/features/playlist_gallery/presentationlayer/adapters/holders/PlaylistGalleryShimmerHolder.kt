/*
 * Placeholder tile shown in the playlist gallery while content loads. It binds no data of its own.
 * When the holder is constructed, it starts the shimmer animation and clips the image view to
 * rounded corners, using the playlist item radius dimension. Its layout must contain the shimmer
 * and image ids, which are looked up lazily.
 */
package ru.pelraro.channel.features.playlist_gallery.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView

import com.facebook.shimmer.ShimmerFrameLayout

import ru.pelraro.channel.features.playlist_gallery.Dimens
import ru.pelraro.channel.features.playlist_gallery.PlaylistGalleryIds
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper

class PlaylistGalleryShimmerHolder(view: View) : ItemViewHolder<AbstractObject>(view) {

    /**
     * Kotlin runs property initializers in declaration order, so this delegate must be declared
     * above the init block that reads it.
     */
    val shimmer: ShimmerFrameLayout by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.shimmer) as ShimmerFrameLayout
    }
    val image: ImageView by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.image) as ImageView
    }
    protected val mImageRadius: Float by lazy {
        context().resources.getDimension(Dimens.playlist_item_image_radius)
    }

    /**
     * This runs once per inflated view, so both the animation and the clipping stay in place while
     * the holder is reused.
     */
    init {
        shimmer.startShimmer()
        OutlineClipper.clipRadius(image, mImageRadius)
    }
}
