/*
 * Shows a playlist page title as a caption and passes clicks on it to a PageClickListener, unless
 * the page is marked selected. The selected flag is stored by setSelected and applied on the next
 * bind: the selected page's caption is fully opaque and its view is not clickable, while every
 * other page's caption is dimmed.
 */
package ru.pelraro.channel.features.playlist_gallery.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView

import ru.pelraro.channel.features.playlist_gallery.PlaylistGalleryIds
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryPage
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory

class PlaylistGalleryPageHolder(
        view: View,
        private val listener: PageClickListener
) : ItemViewHolder<PlaylistGalleryPage>(view), View.OnClickListener {

    val caption: TextView by LazyFactory.createLazy {
        findView(PlaylistGalleryIds.caption) as TextView
    }
    private var selected: Boolean = false

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // This guard covers the time between setSelected and the next bind, while isClickable
        // still holds its old value.
        if (selected) return
        listener.onPageClick(data!!)
    }

    /**
     * This only stores the flag, so a bind must follow for the alpha and clickability to change.
     */
    fun setSelected(value: Boolean) {
        selected = value
    }

    override fun bind(data: Any?) {
        super.bind(data)
        val page = this.data ?: return
        caption.text = page.title
        caption.alpha = when (selected) {
            true -> 1.0f
            false -> 0.3f
        }
        itemView.isClickable = !selected
    }

    interface PageClickListener {
        fun onPageClick(page: PlaylistGalleryPage)
    }

    companion object
}
