/*
 * Binds a playlist item as a card with a poster, a title and an episode subtitle, and can host a
 * player view inside the card. The image URL is chosen for the display width in pixels and then
 * loaded by ImageSetter. When a listener is given, a click on the card reports the view, the item
 * and its adapter position. attachViews moves a player and its controls into this row's wrapper.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.features.video.VideoIds
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class ContentPlaceholderHolder(view: View, private val listener: PlaceholderClickListener?, private val subtitleFormat: String?) : ItemViewHolder<PlaylistItem>(
    view
) {

    interface PlaceholderClickListener {
        fun onItemClick(view: View, item: PlaylistItem, position: Int) {}
    }

    /**
     * NONE adds no locking, so these lazy fields must only be touched from the UI thread.
     */
    protected val mWrapper: ViewGroup by lazy(LazyThreadSafetyMode.NONE) { findView(VideoIds.wrapper) }
    protected val mImage by lazy(LazyThreadSafetyMode.NONE) { findView<ImageView>(VideoIds.image) }
    protected val mTitle by lazy(LazyThreadSafetyMode.NONE) { findView<TextView>(VideoIds.title) }
    protected val mSubtitle by lazy(LazyThreadSafetyMode.NONE) { findView<TextView>(VideoIds.subtitle) }
    protected val mCard by lazy(LazyThreadSafetyMode.NONE) { findView<View>(VideoIds.card) }
    /**
     * These system metrics describe the whole display, not this app's window.
     */
    protected val mDisplay by lazy(LazyThreadSafetyMode.NONE) { Resources.getSystem().displayMetrics }
    protected val mImageSetter by lazy(LazyThreadSafetyMode.NONE) {
        ImageSetter.from(itemView.context)
    }

    init {
        // With a null listener, the card gets no click handler.
        listener?.let { clickListener ->
            mCard.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    clickListener.onItemClick(view, getItem()!!, getAdapterPosition())
                }
            })
        }
    }

    override fun bind(o: Any?) {
        super.bind(o)

        getItem()?.let {
            val url = it.posterOrPreview.getImageAt(mDisplay.widthPixels)
            mImageSetter.loadImage(url, mImage)
            mTitle?.text = it.getCachedTitle()
            val sis = it.series

            // With no series the subtitle is null. With the format "Ep. %s" and episode 3 it reads
            // "Ep. 3", and with no format it is just "3".
            mSubtitle?.text = sis?.let { series ->
                subtitleFormat?.let { String.format(it, series.episode) } ?: series.episode.toString()
            }
        }
    }

    // Moves the player and its controls into this holder's wrapper unless both are already there.
    fun attachViews(player: View, controls: View) {
        // If only one of the two is already inside the wrapper, both are passed to moveToParent.
        if (player.parent == mWrapper && controls.parent == mWrapper) return
        ViewUtils.moveToParent(player, mWrapper)
        ViewUtils.moveToParent(controls, mWrapper)
    }
}
