/*
 * Lists Channel.Item rows as videos, with stubs handled by StubPagedAdapter. Each video holder
 * follows a playback position LiveData from the listener, but only while its view is on screen.
 * onViewAttachedToWindow starts that observation and onViewDetachedFromWindow stops it, so
 * recycled or scrolled-away rows stop receiving updates. View types work as in the other adapters:
 * Channel.Item maps to 2, and anything else goes to the base class.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.presentationlayer.adapters.callbacks.PlaylistDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.ChannelVideoHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubViewHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class ChannelVideoAdapter(
    private val inflater: LayoutInflater,
    private val listener: Listener
) : StubPagedAdapter(PlaylistDiffCallback()) {

    /**
     * The base attach handling runs first. After it, only ChannelVideoHolder rows begin observing,
     * while stubs and other holders are skipped by the safe cast.
     */
    override fun onViewAttachedToWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewAttachedToWindow(holder)
        (holder as? ChannelVideoHolder)?.startObserving(listener.getPositionLiveData())
    }

    /**
     * This is the counterpart of the attach step: without it, a detached holder would keep
     * observing the position LiveData.
     */
    override fun onViewDetachedFromWindow(holder: ItemViewHolder<AbstractObject>) {
        super.onViewDetachedFromWindow(holder)
        (holder as? ChannelVideoHolder)?.stopObserving(listener.getPositionLiveData())
    }

    /**
     * Stub rows use a video-specific stub layout and send their clicks to the same listener.
     */
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<Stub> {
        val stubView = ViewUtils.inflateSafely(inflater, R.layout.item_channel_video_stub, parent)
        return StubViewHolder(stubView, listener)
    }

    /**
     * Only Channel.Item maps to type 2; a plain Channel is not matched here and goes to the base
     * class.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is Channel.Item -> CHANNEL_VIEW_TYPE
        else -> super.getItemViewType(position)
    }

    /**
     * The holder is built first and then cast once, so base-class holders pass through the same
     * unchecked cast.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<AbstractObject> {
        val holder = when (viewType) {
            CHANNEL_VIEW_TYPE -> {
                val view = ViewUtils.inflateSafely(inflater, R.layout.item_channel_video, parent)
                ChannelVideoHolder(view, listener)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
        return holder as ItemViewHolder<AbstractObject>
    }

    interface Listener : ChannelVideoHolder.VideoClickListener, StubHolder.StubClickListener {
        /**
         * Gives holders the position value they observe; both attach and detach fetch it from
         * here.
         */
        fun getPositionLiveData(): LiveData<Long>
    }

    companion object {
        private const val CHANNEL_VIEW_TYPE = 2
    }
}
