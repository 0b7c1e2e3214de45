/*
 * Recycler adapter that shows every row it creates as a schedule-details item, wiring each
 * ScheduleDetailsItemHolder to the given listener and diffing items with ClassDiffCallback.
 */
package ru.pelraro.channel.features.schedule.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.schedule.ScheduleResources
import ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders.ScheduleDetailsItemHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.BaseChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder

class ScheduleDetailsAdapter(inflater: LayoutInflater, private val listener: ScheduleDetailsListener) :
        BaseChannelAdapter(inflater, ClassDiffCallback()) {

    /**
     * Throws on any call, so the list given to this adapter must never make the base adapter ask
     * for a stub row.
     */
    override fun createStubHolder(parent: ViewGroup): AbstractHolder<AbstractObject> {
        throw IllegalStateException("This adapter cannot contain a stub")
    }

    /**
     * viewType is ignored: every row is inflated from item_schedule_details. The unchecked cast
     * widens the holder to the base adapter's generic holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> =
            ScheduleDetailsItemHolder(inflateLayout(ScheduleResources.item_schedule_details, parent), listener) as AbstractHolder<AbstractObject>

    /**
     * Lets callers implement the holder's listener under an adapter-level name.
     */
    interface ScheduleDetailsListener : ScheduleDetailsItemHolder.ScheduleDetailsListener
}
