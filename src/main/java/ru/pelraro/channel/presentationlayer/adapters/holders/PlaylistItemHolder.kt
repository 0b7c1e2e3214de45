/*
 * Shows one playlist entry in a list row: title, subtitle, poster image and up to three optional
 * toggles (discommend, rating, bookmark) whose icons follow the item's metadata. Views are looked
 * up lazily. Construction registers the holder as click listener for the row and for each toggle
 * the layout has, and clips the image wrapper's corners. bind hands the data to the base class and
 * reads it back through getItem, while onClick sends taps to the IListener by view id. Subclasses
 * can change the subtitle and image loading by overriding getSubtitle and setImage.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.CornerRadius
import ru.pelraro.channel.presentationlayer.widgets.extensions.bindImage
import ru.pelraro.channel.presentationlayer.widgets.setVisible

open class PlaylistItemHolder(view: View, private val mListener: IListener) : ItemViewHolder<PlaylistItem>(view), View.OnClickListener {

    protected val mImage by lazy { findView<ImageView>(R.id.image) }
    protected val mImageWrapper by lazy { findView<View>(R.id.image_wrapper) }
    /**
     * The toggle views are nullable because a row layout may not contain them, so every use goes
     * through a null-safe call.
     */
    protected val mBlock: ImageView? by lazy { findView<ImageView>(R.id.block) }
    protected val mBookmark: ImageView? by lazy { findView<ImageView>(R.id.bookmark) }
    protected val mRate: ImageView? by lazy { findView<ImageView>(R.id.rate) }
    protected val mTitle by lazy { findView<TextView>(R.id.title) }
    protected val mTime: TextView? by lazy { findView<TextView>(R.id.time) }
    protected val mAlphaWrapper by lazy { findView<View>(R.id.alpha_wrapper) }

    private val mImageWidth: Int by lazy {
        itemView.resources.getDimension(R.dimen.playlist_item_width).toInt()
    }

    /**
     * getDimension returns pixels as a float, and this radius is only used once, in init, to clip
     * the image wrapper's outline.
     */
    protected val mImageRadius: Float by lazy {
        itemView.resources.getDimension(R.dimen.playlist_item_image_radius)
    }

    protected val mImageSetter by lazy { ImageSetter.from(itemView.context) }


    /**
     * Touching the lazy toggle fields here forces their lookups at construction, so rows without a
     * toggle simply skip that listener.
     */
    init {
        itemView.setOnClickListener(this)
        mBlock?.setOnClickListener(this)
        mRate?.setOnClickListener(this)
        mBookmark?.setOnClickListener(this)

        mImageWrapper?.apply {
            CornerRadius.OutlineClipper.clipRadius(this, mImageRadius)
        }
    }

    override fun bind(data: Any?) {
        super.bind(data)
        val item = getItem()
        if (item != null) {
            mTitle.text = item.getCachedTitle()
            mTime?.text = getSubtitle(item)
            // The block icon and the wrapper alpha change only while the block view is visible.
            // setBlocked must therefore run before bind to have any effect on a given bind.
            if (mBlock != null && mBlock?.visibility == View.VISIBLE) {
                // A discommended item shows the delete icon at full opacity. Any other item is
                // dimmed to half opacity and shows the add icon.
                val isAdded = item.metadata.isDiscommend
                if (isAdded) {
                    mBlock?.setImageResource(R.drawable.ic_discommend_delete)
                    mAlphaWrapper?.alpha = 1.0f
                } else if (!isAdded) {
                    mBlock?.setImageResource(R.drawable.ic_discommend_add)
                    mAlphaWrapper?.alpha = 0.5f
                }
            }
            if (mRate != null) {
                // Only a rating above zero counts as rated, so zero or a negative rating shows the
                // white star.
                val rated = item.metadata.rating > 0
                if (rated) {
                    mRate?.setImageResource(R.drawable.ic_tiny_star_solid)
                } else if (rated == false) {
                    mRate?.setImageResource(R.drawable.ic_tiny_star_white)
                }
            }
            if (mBookmark != null) {
                val isBookmarked = item.metadata.isBookmarked
                if (isBookmarked) {
                    mBookmark?.setImageResource(R.drawable.img_bookmark_filled)
                } else if (!isBookmarked) {
                    mBookmark?.setImageResource(R.drawable.img_bookmark_empty)
                }
            }
            setImage(item)
        }
    }

    /**
     * Loads posterOrPreview by passing a block to bindImage that loads the image into mImage
     * through the shared ImageSetter. Subclasses may replace this.
     */
    open fun setImage(playlistItem: PlaylistItem) {
        val url = playlistItem.posterOrPreview

        mImage.bindImage(url) {
            mImageSetter.loadImage(it, mImage)
        }
    }

    /**
     * Shows or hides the rate toggle. When the layout has no such view, this does nothing and
     * returns null. setBlocked and setBookmarked follow the same rule.
     */
    fun setRated(visible: Boolean) = mRate?.let { setVisible(it, visible) }

    /**
     * data!! throws if a click arrives before bind. Any view id other than rate, block or
     * bookmark, including the row itself, goes to onItemClick.
     */
    override fun onClick(v: View) {
        mListener.apply {
            if (v.id == R.id.rate) {
                onItemAction(itemView, data!!, IListener.Actions.rate)
            } else if (v.id == R.id.block) {
                onItemAction(itemView, data!!, IListener.Actions.discommend)
            } else if (v.id == R.id.bookmark) {
                onItemAction(itemView, data!!, IListener.Actions.bookmark)
            } else {
                onItemClick(itemView, data!!)
            }
        }
    }

    fun setBlocked(visible: Boolean) = mBlock?.let { setVisible(it, visible) }

    /**
     * The default subtitle is the item's formatted duration. Subclasses override it to show other
     * text under the title.
     */
    protected open fun getSubtitle(item: PlaylistItem): String {
        return item.formattedDuration
    }

    fun setBookmarked(visible: Boolean) = mBookmark?.let { setVisible(it, visible) }

    /**
     * Callbacks for a row: a tap on the row itself goes to onItemClick, and a tap on a toggle goes
     * to onItemAction with the matching Actions value.
     */
    interface IListener {
        enum class Actions {
            rate,
            bookmark,
            discommend
        }

        fun onItemClick(v: View, item: PlaylistItem)

        // No-op unless the listener handles item actions
        fun onItemAction(view: View, video: PlaylistItem, action: Actions) {
        }

    }

    companion object
}
