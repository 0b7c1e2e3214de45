/*
 * Recycler adapter for a mixed schedule list. getItemViewType gives ScheduleVideoItem and
 * ScheduleMore their own view types, onCreateViewHolder builds the matching holder, and any other
 * type goes back to BaseChannelAdapter. One listener serves the video, "more" and stub holders.
 * ScheduleDiffCallback matches only video items, by their PlaylistItem, and compares contents with
 * equals.
 */
package ru.pelraro.channel.features.schedule.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.schedule.ScheduleResources
import ru.pelraro.channel.features.schedule.objects.ScheduleMore
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders.ScheduleMoreHolder
import ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders.ScheduleVideoHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.BaseChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.callbacks.BaseDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubViewHolder

open class ScheduleMixedAdapter(inflater: LayoutInflater, private val listener: ScheduleMixedListener) :
    BaseChannelAdapter(inflater, ScheduleDiffCallback()) {

    /**
     * Unlike the other schedule adapters, this one supports a stub row, inflated from
     * item_schedule_stub and clicked through the same listener.
     */
    override fun createStubHolder(parent: ViewGroup): AbstractHolder<AbstractObject> {
        return StubViewHolder(inflateLayout(ScheduleResources.item_schedule_stub, parent), listener) as AbstractHolder<AbstractObject>
    }

    /**
     * For example, a ScheduleVideoItem yields 2 and a ScheduleMore yields 3. Every other item gets
     * whatever type the base adapter assigns.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is ScheduleVideoItem -> VIEW_TYPE_SCHEDULE_VIDEO
            is ScheduleMore -> VIEW_TYPE_SCHEDULE_MORE
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Types 2 and 3 get schedule holders. Any other type, including the base adapter's own types,
     * is built by super, and the result is cast to the shared holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> {
        return (when (viewType) {
            VIEW_TYPE_SCHEDULE_VIDEO -> ScheduleVideoHolder(
                inflateLayout(
                    ScheduleResources.item_schedule_video,
                    parent
                ), listener
            )
            VIEW_TYPE_SCHEDULE_MORE -> ScheduleMoreHolder(
                inflateLayout(ScheduleResources.item_schedule_more, parent),
                listener
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }) as AbstractHolder<AbstractObject>
    }

    /**
     * A single interface combining all three holder callbacks, so one object can be passed to
     * every holder this adapter builds.
     */
    interface ScheduleMixedListener : ScheduleVideoHolder.ScheduleVideoListener,
        ScheduleMoreHolder.ScheduleMoreListener, StubHolder.StubClickListener

    class ScheduleDiffCallback : BaseDiffCallback<AbstractObject>() {

        override fun areItemsTheSame(
            oldItem: AbstractObject, newItem: AbstractObject
        ): Boolean {
            // Two video entries count as the same row when their PlaylistItem is equal, so a
            // changed time or lead flag updates the row in place. Every other pair, including two
            // ScheduleMore entries, counts as different.
            return if (oldItem is ScheduleVideoItem && newItem is ScheduleVideoItem) {
                oldItem.video == newItem.video
            } else {
                false
            }
        }

        /**
         * Defers to each class's equals. For ScheduleVideoItem this covers the lead flag, time,
         * category and video, but not displayTime.
         */
        override fun areContentsTheSame(oldItem: AbstractObject, newItem: AbstractObject): Boolean =
            oldItem == newItem
    }

    companion object {
        /**
         * Private view type ids, returned by getItemViewType and matched in onCreateViewHolder.
         */
        private const val VIEW_TYPE_SCHEDULE_VIDEO = 2
        private const val VIEW_TYPE_SCHEDULE_MORE = 3
    }
}
