/*
 * Keeps the bookmark, rating caption and episode label in step with the current PlaylistItem, for
 * both the portrait and the landscape player widgets handed to the base binder. Setting an item
 * refreshes all three parts without animation. refresh re-runs only the bookmark update, with a
 * transition. The toolbar bookmark copies its icon from the player controls, so the controls must
 * be updated first.
 */
package ru.pelraro.channel.presentationlayer.fragments.binders

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.TransitionManager
import ru.pelraro.channel.features.video.DrawableIds
import ru.pelraro.channel.features.video.VideoIds
import ru.pelraro.channel.features.video.VideoResources
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget
import ru.pelraro.channel.presentationlayer.widgets.ProgressListener
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class MainVideoControlBinder(view: View, private val mPortraitWidget: PlayerWrapperWidget,
                             private val mLandscapeWidget: PlayerWrapperWidget,
                             clickDispatcher: ru.pelraro.channel.presentationlayer.widgets.ProgressListener) : PlayerWidgetsBinder(view, listOf(mPortraitWidget, mLandscapeWidget), clickDispatcher) {
    /**
     * Looked up on first access. findView throws if the id is missing from the layout.
     */
    protected val mRate: TextView by lazy { findView<TextView>(VideoIds.rate) }
    protected val mToolbarBookmark: ImageView by lazy { findView<ImageView>(VideoIds.bookmark) }
    protected val mEpisodeList: TextView by lazy { findView<TextView>(VideoIds.episode_list) }

    override fun setPlaylistItem(item: PlaylistItem?) {
        super.setPlaylistItem(item)

        // Passing false skips transitions, so switching items redraws the controls at once.
        updateBookmark(false)
        updateRate(false)
        updateEpisodeList(false)
    }

    override val portraitWrapper: PlayerWrapperWidget?
        get() = mPortraitWidget

    override val landscapeWrapper: PlayerWrapperWidget
        get() = mLandscapeWidget

    protected fun updateBookmark(animated: Boolean) {
        // With no item, the controls and the toolbar icon keep their previous state.
        val item = getPlaylistItem() ?: return

        var icon: Drawable? = null

        for (playerControls in getPlayerControls()) {
            playerControls.setBookmarkValue(item.metadata.isBookmarked)
            // The first controls that have a bookmark view supply the icon, so the toolbar shows
            // the same drawable that setBookmarkValue just set.
            if (playerControls.bookmark != null && icon == null) {
                icon = playerControls.bookmark!!.drawable
            }

            if (animated) {
                TransitionManager.beginDelayedTransition(playerControls, createTransition())
            }
        }

        mToolbarBookmark?.setImageDrawable(icon)
    }

    protected fun updateRate(animated: Boolean) {
        val item = getPlaylistItem()
        val hasRate = item != null

        mRate?.let {
            ViewUtils.setVisible(it, hasRate)
        }

        item?.let {
            // The rating picks a caption from RATE_WORDS. A rating of 3 gives
            // caption_video_rate_word_3, while 0, a negative value or anything above 5 misses the
            // map and falls back to the default caption.
            var word = RATE_WORDS[it.metadata.rating]

            if (word == null || word == 0) {
                word = VideoResources.caption_video_rate_word_default
            }

            mRate?.setText(word)

            val stars: Int = it.metadata.rating
            // Any rating of zero or below shows the empty star, and 1 and up show the filled one.
            // The star is drawn to the right of the text.
            val isEmpty = stars <= 0

            val rateRes = when (isEmpty) {
                true -> DrawableIds.ic_tiny_star_empty
                false -> DrawableIds.ic_tiny_star_filled
            }
            mRate?.setCompoundDrawablesWithIntrinsicBounds(0, 0, rateRes, 0)
        }

        if (animated) {
            TransitionManager.beginDelayedTransition(mRate.parent as ViewGroup, createTransition())
        }
    }

    protected fun updateEpisodeList(animated: Boolean) {
        val item = getPlaylistItem()
        // The label is visible only when the item has series data. With no item it is hidden and
        // its text is left unchanged.
        val hasSeriesToDisplay = item?.series != null

        mEpisodeList?.let {
            ViewUtils.setVisible(it, hasSeriesToDisplay)
        }

        item?.series?.let {
            mEpisodeList?.setText(it.episode.formatSeasonInfo())
        }

        if (animated) {
            TransitionManager.beginDelayedTransition(mRate.parent as ViewGroup, createTransition())
        }
    }

    fun refresh() {
        updateBookmark(true)
    }

    companion object {
        // Rating value to the caption shown next to it
        private val RATE_WORDS: MutableMap<Int, Int> = LinkedHashMap<Int, Int>().apply {
            put(1, VideoResources.caption_video_rate_word_1)
            put(2, VideoResources.caption_video_rate_word_2)
            put(3, VideoResources.caption_video_rate_word_3)
            put(4, VideoResources.caption_video_rate_word_4)
            put(5, VideoResources.caption_video_rate_word_5)
        }
    }
}
