/*
 * Shows playlist videos in a paged list, with shimmer placeholder rows and stub rows, and
 * highlights one selected position. getItemViewType gives every PlaylistItem row its own view
 * type, and onCreateViewHolder builds a PlaylistGalleryVideoHolder for it. All other rows fall
 * back to StubPagedAdapter. The selection lives in selectedPosition and is handed to each video
 * holder just before the base binding runs. setSelectedPosition then either rebinds the whole
 * range or posts single-row updates for the old and new rows to the main looper.
 */
package ru.pelraro.channel.features.playlist_gallery.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.playlist_gallery.R
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.adapters.holders.PlaylistGalleryShimmerHolder
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.adapters.holders.PlaylistGalleryVideoHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.StubPagedAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubViewHolder
import ru.pelraro.channel.presentationlayer.widgets.inflateSafely

class PlaylistGalleryAdapter(
    private val inflater: LayoutInflater,
    private val listener: PlaylistGalleryVideoListener?
) : StubPagedAdapter() {
    /**
     * Null means nothing is selected; setSelectedPosition also treats a negative value as having
     * no row to target.
     */
    private var selectedPosition: Int? = null
    /**
     * Bound to the main looper, so deferred notifications run on the UI thread whichever thread
     * calls setSelectedPosition.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun createPlaceholderHolder(parent: ViewGroup): AbstractHolder<Stub> {
        return PlaylistGalleryShimmerHolder(
            inflateSafely(inflater, R.layout.item_gallery_video_placeholder, parent)
        ) as AbstractHolder<Stub>
    }

    override fun createStubHolder(parent: ViewGroup): AbstractHolder<Stub> {
        return StubViewHolder(
            inflateSafely(inflater, R.layout.item_gallery_video_stub, parent),
            listener
        )
    }

    /**
     * Rows that are not PlaylistItem, including a null placeholder slot, get the base adapter's
     * view type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is PlaylistItem -> VIDEO_VIEW_TYPE
            else -> super.getItemViewType(position)
        }
    }

    /**
     * The adapter-wide selected position is pushed in before super binds, so the holder already
     * knows the current selection when it renders. Only video holders receive it.
     */
    override fun onBindViewHolder(holder: AbstractHolder<AbstractObject>, position: Int) {
        ((holder as AbstractHolder<*>) as? PlaylistGalleryVideoHolder)?.setSelectedPosition(selectedPosition)
        super.onBindViewHolder(holder, position)
    }

    fun setSelectedPosition(position: Int?) {
        // The same value, including null twice, returns at once, so repeated calls cause no
        // rebinds.
        if (selectedPosition == position) return
        val oldPosition = selectedPosition
        selectedPosition = position
        // Refresh everything unless both old and new positions are valid
        if (oldPosition == null || position == null || oldPosition < 0 || position < 0) {
            // For example, going from null to 3 rebinds every row, because there is no old row to
            // target.
            notifyItemRangeChanged(0, itemCount)
        } else {
            // For example, 2 to 5 posts two single-row changes. notifyItemChangedDeferred drops
            // values outside the list.
            notifyItemChangedDeferred(oldPosition)
            notifyItemChangedDeferred(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> {
        return when (viewType) {
            // The same listener, which may be null, goes to video holders and stub holders alike.
            VIDEO_VIEW_TYPE -> PlaylistGalleryVideoHolder(
                inflateSafely(inflater, R.layout.item_playlist_thumbnail, parent),
                listener
            )
            else -> super.onCreateViewHolder(parent, viewType)
        } as AbstractHolder<AbstractObject>
    }

    // Posts the change notification to the main thread
    protected fun notifyItemChangedDeferred(position: Int?) {
        // Null, negative and past-the-end positions post nothing. The check uses itemCount at call
        // time, not when the post runs.
        if (position != null && position >= 0 && position < itemCount) {
            mainHandler.post { notifyItemChanged(position) }
        }
    }

    /**
     * One listener type covers both video item actions and stub clicks, so a single instance can
     * serve every holder kind.
     */
    interface PlaylistGalleryVideoListener :
        PlaylistGalleryVideoHolder.ItemActionListener,
        StubHolder.StubClickListener

    private companion object {
        /**
         * Must differ from the types StubPagedAdapter returns, because onCreateViewHolder
         * dispatches on this value first.
         */
        const val VIDEO_VIEW_TYPE = 2
    }
}
