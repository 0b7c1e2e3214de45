/*
 * Shows schedule items in a recycler with a capped height and forwards item and menu clicks from
 * the adapter to an optional outer listener. The adapter is built in init, but the recycler is
 * looked up lazily and wired to the layout manager and adapter only in onFinishInflate, so
 * setPlaylistItems is expected after inflation. The height cap starts from a fixed dimension and
 * is replaced on each size change by a fraction of the widget's own height.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import ru.pelraro.channel.features.schedule.R
import ru.pelraro.channel.features.schedule.objects.ScheduleItem
import ru.pelraro.channel.features.schedule.adapters.ScheduleDetailsAdapter
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.presentationlayer.adapters.holders.lazyView
import ru.pelraro.channel.presentationlayer.widgets.MaxHeightRecyclerWidget
import ru.pelraro.channel.presentationlayer.widgets.recycler.decorations.addDecorations

class ScheduleDetailsWidget constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {
    protected val recycler: MaxHeightRecyclerWidget
            by lazyView { findViewById<MaxHeightRecyclerWidget>(R.id.recycler)!! }

    protected val linearLayoutManager = LinearLayoutManager(context)
    protected val maxHeightRecyclerPercent =
        ResourcesCompat.getFloat(context.resources, R.dimen.schedule_details_recycler_height_percent)
    val scheduleDetailsAdapter: ScheduleDetailsAdapter

    /**
     * Read at click time, so it may be set or replaced after construction; while null, clicks are
     * dropped.
     */
    var listener: Listener? = null

    init {
        val inflater = LayoutInflater.from(context)
        val adapterListener = object : ScheduleDetailsAdapter.ScheduleDetailsListener {
            override fun onItemClick(scheduleItem: ScheduleItem) {
                listener?.onItemClick(scheduleItem)
            }

            override fun onMenuClick(scheduleItem: ScheduleItem, view: View) {
                listener?.onMenuClick(scheduleItem, view)
            }
        }
        scheduleDetailsAdapter = ScheduleDetailsAdapter(inflater, adapterListener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Initial cap, used until the first onSizeChanged replaces it with the proportional value.
        recycler.currentMaxHeight =
            context.resources.getDimensionPixelSize(R.dimen.schedule_details_max_height)
        recycler.apply {
            layoutManager = linearLayoutManager
            adapter = scheduleDetailsAdapter

            setItemAnimator(null)
            addDecorations()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // bottom - top is the widget's laid-out height; with 800 px and a fraction of 0.5 the
        // recycler may grow to 400 px.
        val maxHeight = ((bottom - top) * maxHeightRecyclerPercent).toInt()
        recycler.currentMaxHeight = maxHeight
    }

    fun setPlaylistItems(scheduleItems: List<ScheduleItem>) {
        // The scroll runs in the commit callback, after the adapter has applied the new list, so
        // the target position exists. The first CURRENT item goes to the top, e.g. states [other,
        // CURRENT, other] scroll to position 1; with no CURRENT item indexOfFirst gives -1 and the
        // list goes to position 0.
        scheduleDetailsAdapter.submitList(scheduleItems, Runnable {
            val index = scheduleItems.indexOfFirst { it.positionState == Playlist.PositionState.CURRENT }
            linearLayoutManager.scrollToPositionWithOffset(if (index < 0) 0 else index, 0)
        })
    }

    interface Listener : ScheduleDetailsAdapter.ScheduleDetailsListener
}
