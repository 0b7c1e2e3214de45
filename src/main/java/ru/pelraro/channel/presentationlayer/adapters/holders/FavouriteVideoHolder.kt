/*
 * Binds a favourite PlaylistItem to a row: cached title, formatted duration, a poster, and
 * bookmark and rating icons taken from the item's metadata. The holder is its own click listener
 * for the row, the bookmark icon and the rating icon. onClick maps the clicked view's id to a
 * bookmark action, a rate action or a plain item click on the IListener, always passing itemView
 * and the bound item.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.extensions.loadPoster

class FavouriteVideoHolder(
        view: View,
        private val mListener: PlaylistItemHolder.IListener
) : ItemViewHolder<PlaylistItem>(view), View.OnClickListener {
    protected val mAlphaWrapper : View by lazy { findView<View>(R.id.alpha_wrapper) }
    protected val mImage : ImageView by lazy { findView<ImageView>(R.id.image) }
    protected val mTitle : TextView by lazy { findView<TextView>(R.id.title) }
    protected val mTime : TextView by lazy { findView<TextView>(R.id.time) }
    protected val mRate : ImageView by lazy { findView<ImageView>(R.id.rate) }
    protected val mBookmark : ImageView by lazy { findView<ImageView>(R.id.bookmark) }
    protected val mImageSetter : ImageSetter  by lazy { ImageSetter.from(itemView.context) }

    /**
     * Registered once per holder; the item each click reports comes from the latest bind.
     */
    init {
        itemView.setOnClickListener(this)
        mBookmark.setOnClickListener(this)
        mRate.setOnClickListener(this)
    }

    override fun bind(item: Any?) {
        super.bind(item)
        val vod = this.data
        if (vod != null) {
            mTitle.text = vod.getCachedTitle()
            mTime.text = vod.formattedDuration


            // The URL that loadPoster hands to onSuccess is loaded into mImage through the shared
            // ImageSetter.
            loadPoster(mImage, vod.posterOrPreview,
                    onSuccess = {url -> mImageSetter.loadImage(url, mImage)})

            val metadata = vod.metadata
            // Bookmarked items get the filled icon at full opacity; others get the empty icon and
            // the whole wrapper drops to half opacity, so unbookmarked rows look dimmed.
            if (metadata.isBookmarked) {
                mBookmark.setImageResource(R.drawable.img_bookmark_filled)
                mAlphaWrapper.alpha = 1f
            } else if (!metadata.isBookmarked) {
                mBookmark.setImageResource(R.drawable.img_bookmark_empty)
                mAlphaWrapper.alpha = 0.5f
            }

            // Any rating above zero, e.g. 3, shows the solid star; 0 or below shows the white
            // star.
            if (metadata.rating > 0) {
                mRate.setImageResource(R.drawable.ic_tiny_star_solid)
            } else {
                mRate.setImageResource(R.drawable.ic_tiny_star_white)
            }
        }
    }

    /**
     * The else branch catches itemView itself and any other id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.bookmark -> mListener.onItemAction(itemView, this.data!!, PlaylistItemHolder.IListener.Actions.bookmark)
            R.id.rate -> mListener.onItemAction(itemView, this.data!!, PlaylistItemHolder.IListener.Actions.rate)
            else -> mListener.onItemClick(itemView, this.data!!)
        }
    }

    companion object
}
