/*
 * Shows the gallery's page tabs with one holder type and highlights the selected page index.
 * setPageNumber stores the index, using -1 for none, logs it remotely and triggers rebinds.
 * onBindViewHolder marks each holder selected when its position equals that index, before the base
 * binding runs. The layout is fixed at construction by onPlayer, and stub rows are not supported.
 */
package ru.pelraro.channel.features.playlist_gallery.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.playlist_gallery.R
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.adapters.holders.PlaylistGalleryPageHolder
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.BaseChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder

class PlaylistGalleryPagesAdapter(
    onPlayer: Boolean,
    inflater: LayoutInflater,
    private val listener: PlaylistGalleryPagesListener
) : BaseChannelAdapter(inflater, ClassDiffCallback()) {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no page is selected; a null page number maps to it.
     */
    private var selectedPageIndex = -1

    /**
     * Chosen once, so every page holder in this adapter uses the same layout.
     */
    private val layoutResId =
        if (onPlayer) R.layout.item_gallery_page_on_player
        else R.layout.item_gallery_page

    override fun createStubHolder(parent: ViewGroup): AbstractHolder<AbstractObject> {
        // Fails fast if the base adapter ever asks for a stub row.
        throw IllegalStateException("Stub is not available for this adapter")
    }

    // Posts the change notification to the main thread
    protected fun notifyPageChangedDeferred(position: Int) {
        // Only -1 is filtered out; any other position is passed to notifyItemChanged as given.
        if (position == -1) return
        mainHandler.post { notifyItemChanged(position) }
    }

    override fun onBindViewHolder(holder: AbstractHolder<AbstractObject>, position: Int) {
        ((holder as AbstractHolder<*>) as? PlaylistGalleryPageHolder)?.setSelected(position == selectedPageIndex)
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> {
        // Every view type gets the same page holder.
        return PlaylistGalleryPageHolder(inflateLayout(layoutResId, parent), listener) as AbstractHolder<AbstractObject>
    }

    fun setPageNumber(pageNumber: Int?) {
        val processedNumber = pageNumber ?: -1
        // Returns early only when the same valid index is set again. Setting null twice passes
        // through and calls notifyDataSetChanged both times.
        if (selectedPageIndex == processedNumber && selectedPageIndex != -1 && processedNumber != -1) return
        val oldPageIndex = selectedPageIndex
        selectedPageIndex = processedNumber
        RemoteLogHolder.log("PlaylistGalleryPagesAdapter", "pageNumber: $pageNumber")
        // For example, -1 to 2 refreshes everything, while 1 to 4 posts two single-row updates.
        if (oldPageIndex < 0 || processedNumber < 0) {
            notifyDataSetChanged()
        } else {
            notifyPageChangedDeferred(oldPageIndex)
            notifyPageChangedDeferred(processedNumber)
        }
    }

    interface PlaylistGalleryPagesListener: PlaylistGalleryPageHolder.PageClickListener
}
