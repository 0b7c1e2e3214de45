/*
 * Shows or hides a single Channel.Banner and reports shows, closes and image taps to a
 * BannerListener. bind decides what changes: null hides the view, an equal banner does nothing,
 * and a different one goes through render, which fills the subtitle, makes the view visible and
 * calls onBannerShown.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class FootballBannerHolder(view: View, private val listener: BannerListener) : ItemViewHolder<Channel.Banner>(view), View.OnClickListener {
    val subtitle : TextView by lazy { findView<TextView>(R.id.banner_subtitle) }
    val image : ImageView by lazy { findView<ImageView>(R.id.banner_image) }
    val close : View by lazy { findView<View>(R.id.banner_close) }

    interface BannerListener {
        fun onBannerShown(view: View, banner: Channel.Banner)
        fun onBannerClose(view: View, banner: Channel.Banner)
        fun onBannerImageClick(view: View, banner: Channel.Banner)
    }

    init {
        image.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    override fun bind(item: Any?) {
        // Compared before super.bind replaces data; with equals, bind(A) twice fires onBannerShown
        // once, while bind(null) then bind(A) fires it again.
        val hasChanges = item != this.data
        super.bind(item)
        if(this.data == null) {
            hide()
        } else if (hasChanges) {
            render(this.data)
        }
    }

    /**
     * The screen's entry point: shows the banner (or hides the view for null) through bind, so an
     * unchanged banner is not reported as shown again.
     */
    fun renderBanner(banner: Channel.Banner?) = bind(banner)

    fun hide() {
        ViewUtils.setVisible(itemView, false)
    }

    override fun onClick(v: View) {
        // Taps with no bound banner are dropped.
        val banner = data ?: return
        when(v.id) {
            R.id.banner_image -> listener.onBannerImageClick(v, banner)
            R.id.banner_close -> listener.onBannerClose(v, banner)
        }
    }

    protected fun render(item: Channel.Banner?) {
        subtitle.text = item?.title
        ViewUtils.setVisible(itemView, item != null)
        // A non-null item was made visible just above, so the callback fires for each rendered
        // banner.
        if (ViewUtils.isVisible(itemView)) {
            listener.onBannerShown(itemView, item!!)
        }
    }
}
