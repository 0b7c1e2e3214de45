/*
 * Shows content pages on BaseChannelAdapter using the playlist diff rules. PlaylistItem rows
 * become placeholder holders, stubs use a page-specific stub holder, and every other type is left
 * to the base class. The optional contentId given at construction is passed to each placeholder
 * holder. Stable ids come from each item's content id.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.video.OnAirItem
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.callbacks.PlaylistDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ContentPlaceholderHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ContentStubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder

/**
 * contentId may be null; it goes to placeholders unchanged.
 */
open class ContentAdapter(
    inflater: LayoutInflater,
    private val mListener: Listener,
    private val contentId: String? = null
) : BaseChannelAdapter(inflater, PlaylistDiffCallback()) {

    /**
     * The stub holder is built from the video-page stub layout and wired to the same listener as
     * placeholders.
     */
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        val stubView = inflateLayout(R.layout.item_video_page_stub, parent)
        return ContentStubHolder(stubView, mListener) as ItemViewHolder<AbstractObject>
    }

    /**
     * Open so that a subclass can swap the holder used for PlaylistItem rows while keeping the
     * type mapping below.
     */
    protected open fun createPlaceholderHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        val view = inflateLayout(R.layout.item_content_placeholder, parent)
        return ContentPlaceholderHolder(view, mListener, contentId) as ItemViewHolder<AbstractObject>
    }

    /**
     * For playlist and video rows, the stable id is the item's content id (a video row holds its
     * PlaylistItem in an OnAirItem), and other rows get -1.
     */
    override fun getItemId(position: Int): Long = when (val item = getItem(position)) {
        is PlaylistItem -> item.contentId
        is OnAirItem -> item.item.contentId
        else -> -1L
    }

    /**
     * Only PlaylistItem is given its own type here; OnAirItem, although it has an id above, takes
     * whatever type the base class assigns.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is PlaylistItem -> PLAYLIST_VIEW_TYPE
        else -> super.getItemViewType(position)
    }

    /**
     * Type 2 always routes through createPlaceholderHolder, so a subclass override there takes
     * effect without touching this method.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when (viewType) {
            PLAYLIST_VIEW_TYPE -> createPlaceholderHolder(parent)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Combines stub and placeholder clicks, which lets one listener serve both holder kinds this
     * adapter makes.
     */
    interface Listener : StubHolder.StubClickListener, ContentPlaceholderHolder.PlaceholderClickListener

    companion object {
        /**
         * PLAYLIST_VIEW_TYPE must differ from the types the base class returns.
         */
        private const val PLAYLIST_VIEW_TYPE = 2
        private const val VIDEO_VIEW_TYPE = 3
    }
}
