/*
 * Binds a favourite EfirChannel to a list row: a frame for the selected channel, then either a
 * poster loaded through ImageSetter or the channel name as text, and for bySmotri channels the
 * first programme's name. View lookups and the ImageSetter are lazy and resolved once per holder.
 * A tap on the item view passes the bound channel to the ChannelClickListener.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class FavoriteChannelHolder(
        view: View,
        protected val listener: ChannelClickListener
) : ItemViewHolder<EfirChannel>(view) {
    protected val item : View by lazy { findView<View>(R.id.item) }
    protected val frame : View by lazy { findView<View>(R.id.frame) }
    protected val icon : ImageView by lazy { findView<ImageView>(R.id.icon) }
    protected val text : TextView by lazy { findView<TextView>(R.id.text) }
    protected val channelName : TextView by lazy { findView<TextView>(R.id.tv_channel_name) }
    protected val imageSetter : ImageSetter by lazy { ImageSetter.from(itemView.context)}

    init {
        item.setOnClickListener {
            // Reads the channel stored by the latest bind, not one captured at construction.
            listener.onChannelClick(data!!)
        }
    }

    interface ChannelClickListener {
        fun onChannelClick(item: EfirChannel)
    }

    override fun bind(item: Any?) {
        super.bind(item)
        // When data is null after super.bind nothing below runs, so the views keep what the
        // previous bind set.
        this.data?.let { item ->

            // Frame for selected stream
            ViewUtils.setVisible(frame, item.selected)

            // Icon or text
            ViewUtils.setVisible(icon, item.posterUrl.length > 0)
            ViewUtils.setVisible(channelName, item.posterUrl.length == 0)
            // A non-empty posterUrl loads the poster into the icon; an empty one puts the name in
            // channelName, matching the two visibility calls above.
            if (item.posterUrl.length > 0) {
                val url = item.posterUrl
                imageSetter.loadImage(url, icon)
            } else {
                channelName.setText(item.name)
            }

            // Title
            val program = item.programs.firstOrNull()
            val name = program?.name ?: ""
            // Shown only for bySmotri channels whose first programme has a name; with no
            // programmes the name is "" and stays hidden.
            ViewUtils.setVisible(this.text, item.bySmotri && name.isNotEmpty())
            // For other channels the text view is hidden above but keeps its earlier content.
            if (item.bySmotri) {
                this.text.setText(name)
            }
        }
    }
}
