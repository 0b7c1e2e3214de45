/*
 * Shows image attachments in a RecyclerView and lets each row delete itself. Each holder gets this
 * adapter as its delete listener, so a delete goes from holder to onDelete, on to the outer
 * listener, and then the item is removed here with a removal animation.
 */
package ru.pelraro.channel.features.feedback.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.presentationlayer.adapters.holders.ImageAttachmentHolder
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class ImageAttachmentsAdapter(private val inflater: LayoutInflater, private val listener: Listener)
    : RecyclerView.Adapter<ImageAttachmentHolder>(), ImageAttachmentHolder.DeleteListener {

    interface Listener : ImageAttachmentHolder.DeleteListener

    private val items = mutableListOf<AttachmentImage>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageAttachmentHolder {
        return ImageAttachmentHolder(this, ViewUtils.inflateSafely(inflater, FeedbackResourceIds.item_image_attachment, parent))
    }

    override fun onBindViewHolder(holder: ImageAttachmentHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onDelete(position: Int) {

        // The outer listener runs before removal, so the position still points at the deleted
        // image in this list.
        listener.onDelete(position)

        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Nothing is notified here, so the caller must refresh the view after replacing the contents.
     */
    fun setItems(newItems: List<AttachmentImage>) {
        items.clear()
        items += newItems
    }
}
