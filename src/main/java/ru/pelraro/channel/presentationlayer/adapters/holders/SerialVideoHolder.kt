/*
 * Binds a PlaylistItem into a list row showing its title, duration, episode number and image, and
 * reports row taps to the ItemClickListener given at construction. Views are looked up lazily on
 * first use; bind fills them from data, and onClick passes that same data back.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.VideoItemImageWidget
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class SerialVideoHolder(view: View, private val listener: ItemClickListener): ItemViewHolder<PlaylistItem>(view), View.OnClickListener {
    interface ItemClickListener {
        fun onItemClick(view: View, item: PlaylistItem)
    }

    val title by lazy { findView<TextView>(ru.pelraro.channel.R.id.title) }
    val time by lazy { findView<TextView>(ru.pelraro.channel.R.id.time) }
    val number by lazy { findView<TextView>(ru.pelraro.channel.R.id.number) }
    val videoImageWidget by lazy { findView<VideoItemImageWidget>(ru.pelraro.channel.R.id.image_container) }

    private val formatter = TimeAdapter.getInstance(context())

    init { itemView.setOnClickListener(this) }

    override fun bind(o: Any?) {
        super.bind(o)

        // The image widget gets data even when it is null, but the text fields below are set only
        // for a non-null item, so otherwise they keep their earlier values.
        videoImageWidget.setPlaylistItem(data)
        data?.let { item ->
            title.text = item.getCachedTitle()

            time.text = formatter.formatItemDuration(item)

            number.text = formatNumber(item)
        }
    }

    override fun onClick(v: View) {
        listener.onItemClick(v, data!!)
    }

    // -1 means the item has no episode number
    protected fun formatNumber(item: PlaylistItem): String? =
            item.episodeNumber.takeIf { it != -1 }?.toString()
}
