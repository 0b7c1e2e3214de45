/*
 * Binds a channel schedule entry to a row with its video's title, duration, image and a start time
 * driven by a shared clock. TimeObserver stores the latest clock value and adds the item's
 * relative start offset to it. bind reuses that stored value, so a recycled row shows its start at
 * once. Callers must pair startObserving with stopObserving on the same LiveData, because
 * observeForever keeps the observer, and through it this holder, until it is removed.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.Calendar
import ru.pelraro.channel.features.channel.ChannelResourceIds
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.presentationlayer.widgets.VideoItemImageWidget
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class ChannelVideoHolder(view: View, private val listener: VideoClickListener) : ItemViewHolder<Channel.Item>(view),
    View.OnClickListener {

    interface VideoClickListener {
        fun onItemClick(view: View, item: Channel.Item)
    }

    val title by holderLazy { findView<TextView>(ChannelResourceIds.title) }
    val time by holderLazy { findView<TextView>(ChannelResourceIds.time) }
    val start by holderLazy { findView<TextView>(ChannelResourceIds.start) }
    val videoImageWidget by holderLazy { findView<VideoItemImageWidget>(ChannelResourceIds.image_container) }
    protected val timeAdapter = TimeAdapter.getInstance(context)

    inner class TimeObserver : Observer<Long> {
        // Until the first clock value arrives, this holds the time at which the holder was
        // created.
        private val calendar = Calendar.getInstance()

        fun updateTime(l: Long) {
            calendar.setTimeInMillis(l)
            updateStartText()
        }

        override fun onChanged(l: Long) {
            updateTime(l)
        }

        fun updateStartText() {
            val item = getItem()
            if (item != null) {
                start.setText(
                    timeAdapter.formatTime(
                        calendar.getTimeInMillis() + item.startOffsetRelative
                    )
                )
            }
        }
    }

    private val timeObserver = TimeObserver()

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(o: Any?) {
        super.bind(o)
        // This runs before the null check, so the widget also receives null when the item or its
        // video is missing.
        videoImageWidget.setPlaylistItem(getItem()?.video)
        getItem()?.video?.let {
            title.setText(it.getCachedTitle())
            time.setText(timeAdapter.formatItemDuration(it))
            timeObserver.updateStartText()
        }
    }

    override fun onClick(v: View) {
        listener.onItemClick(v, getItem()!!)
    }

    fun startObserving(timer: LiveData<Long>) {
        timer.observeForever(timeObserver)
    }

    fun stopObserving(timer: LiveData<Long>) {
        timer.removeObserver(timeObserver)
    }
}
