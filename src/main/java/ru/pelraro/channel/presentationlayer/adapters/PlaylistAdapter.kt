/*
 * Lists PlaylistItem entries as horizontal video holders, with stub cells for Stub items, and
 * exposes hooks that subclasses override to swap the stub or item holder. The three boolean flags
 * are stored at construction and pushed into each new item holder, and getProtectedListener
 * decides which listener those holders receive.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.drawable.AppLayouts
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.callbacks.PlaylistDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubCellHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder

open class PlaylistAdapter(inflater: LayoutInflater,
                           protected val mListener: PlaylistListener,
                           protected val showProgress: Boolean = false,
                           protected val showRating: Boolean = false,
                           protected val showBadge: Boolean = false)
    : BaseChannelAdapter(inflater, PlaylistDiffCallback()) {

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        return StubCellHolder(inflateLayout(AppLayouts.item_gallery_stub, parent), getProtectedListener()) as ItemViewHolder<AbstractObject>
    }

    open fun createPlaylistItemHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        val playlistItemHolder = PlaylistItemHolder(inflateLayout(AppLayouts.item_video_horizontal, parent), getProtectedListener())
        // showProgress feeds setBlocked; the flags are fixed per adapter, so changing one needs a
        // new adapter instance.
        playlistItemHolder.setBlocked(showProgress)
        playlistItemHolder.setRated(showRating)
        playlistItemHolder.setBookmarked(showBadge)
        return playlistItemHolder as ItemViewHolder<AbstractObject>
    }

    override fun getItemId(position: Int): Long {
        // Non-playlist rows report -1, so several stubs share that id; playlist rows use
        // contentId, for example an item with contentId 42 gets id 42.
        return if (getItemViewType(position) != TYPE_PLAYLIST_ITEM) {
            -1
        } else (getItem(position) as PlaylistItem).contentId
    }

    override fun getItemViewType(position: Int): Int {
        if (getItem(position) is PlaylistItem) {
            return TYPE_PLAYLIST_ITEM
        }
        return super.getItemViewType(position)
    }

    /**
     * Open so a subclass can hand holders a different listener; both createStubHolder and
     * createPlaylistItemHolder here go through it, while FavouriteAdapter and PlainListAdapter
     * read mListener directly.
     */
    open fun getProtectedListener(): PlaylistListener {
        return mListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        return when (viewType) {
            TYPE_PLAYLIST_ITEM -> createPlaylistItemHolder(parent)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    interface PlaylistListener : PlaylistItemHolder.IListener, StubHolder.StubClickListener

    companion object {
        /**
         * Public because FavouriteAdapter matches on it; 2 stays clear of the base types 0 and 1.
         */
        const val TYPE_PLAYLIST_ITEM = 2
    }
}
