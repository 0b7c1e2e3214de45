/*
 * Shows one channel tile and reports taps through ItemClickListener. The tile shows the channel's
 * poster when posterUrl is non-empty, otherwise its name as text.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class EfirSelectionItemHolder(view: View, protected val listener: ItemClickListener) : ItemViewHolder<EfirChannel>(view) {
    protected val item : View by lazy { findView(R.id.item) }
    protected val icon : ImageView by lazy { findView(R.id.icon) as ImageView }
    protected val channelName : TextView by lazy { findView(R.id.tv_channel_name) as TextView }
    protected val imageSetter : ImageSetter by lazy { ImageSetter.from(itemView.context) }

    interface ItemClickListener {
        fun onChannelClick(channel: EfirChannel)
    }

    init {
        // Reads data at tap time, so the channel reported is the one bound last.
        item.setOnClickListener { listener.onChannelClick(data!!) }
    }

    override fun bind(o: Any?) {
        super.bind(o)

        data?.run {
            // Exactly one of icon and name is visible: an empty posterUrl hides the icon and shows
            // the name, and any other value does the reverse.
            setVisible(icon, this.posterUrl.isNotEmpty() == true)
            setVisible(channelName, this.posterUrl.isEmpty() == true)

            if (this.posterUrl.isNotEmpty() == true ) {
                imageSetter.loadImage(this.posterUrl, icon)
            } else {
                // The name is set only on this path; with a poster, the text view keeps its old
                // text but stays hidden.
                channelName.text = this.name
            }
        }
    }
}
