/*
 * Shows one attached image as a thumbnail in a list row and reports taps on its delete icon to a
 * DeleteListener by adapter position. The click handler is set once in init and lives as long as
 * the holder. bind only loads the image from the attachment's URI string through an ImageSetter,
 * which is created lazily from the item view's context on first use.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.adapters.holders

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter

class ImageAttachmentHolder(val listener: DeleteListener, view: View) : RecyclerView.ViewHolder(view) {
    protected val delete by LazyFactory.createLazy { view.findViewById<ImageView>(ViewIds.delete)!! }
    protected val thumbnail by LazyFactory.createLazy { view.findViewById<ImageView>(ViewIds.image_thumbnail)!! }
    protected val mImageSetter by lazy(LazyThreadSafetyMode.NONE) { ImageSetter.from(itemView.context) }

    init {
        delete.apply {
            setOnClickListener({
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the row is being removed or not yet laid
                // out, so such taps are dropped and onDelete never receives -1.
                if (position != RecyclerView.NO_POSITION) listener.onDelete(position)
            })
        }
    }

    fun bind(imageData: AttachmentImage) {
        mImageSetter.loadImage(Uri.parse(imageData.uriString), thumbnail)
    }

    interface DeleteListener {
        fun onDelete(position: Int)
    }

}
