/*
 * Binds a playlist item row whose subtitle is the item's formatted duration and whose image is
 * drawn by a VideoItemImageWidget. Both helpers are looked up through holderLazy on first use.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.VideoItemImageWidget
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class ChannelPlaylistItemHolder(view: View, listener: PlaylistItemHolder.IListener) : PlaylistItemHolder(view, listener) {
    protected val mTimeAdapter by holderLazy { TimeAdapter.getInstance(context) }
    protected val mVideoImageWidget by holderLazy { findView<VideoItemImageWidget>(R.id.image_container) }

    override fun getSubtitle(item: PlaylistItem): String {
        // If the TimeAdapter returns null, the subtitle is an empty string rather than null.
        return mTimeAdapter.formatItemDuration(item) ?: ""
    }

    override fun setImage(playlistItem: PlaylistItem) {
        mVideoImageWidget.setPlaylistItem(playlistItem)
    }
}
