/*
 * Recycler adapter that shows every row it creates as a category schedule item, building a
 * CategoryScheduleHolder with an optional listener and diffing items with ClassDiffCallback.
 */
package ru.pelraro.channel.features.schedule.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.features.schedule.ScheduleResources
import ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders.CategoryScheduleHolder
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.BaseChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.callbacks.ClassDiffCallback
import ru.pelraro.channel.presentationlayer.adapters.holders.AbstractHolder

class ScheduleItemAdapter(inflater: LayoutInflater, private val listener: ScheduleItemListener?) :
        BaseChannelAdapter(inflater, ClassDiffCallback()) {

    /**
     * Throws on any call, so the data must never make the base adapter ask for a stub row.
     */
    override fun createStubHolder(parent: ViewGroup): AbstractHolder<AbstractObject> {
        throw IllegalStateException("This adapter cannot contain a stub")
    }

    /**
     * viewType is ignored and every row uses item_schedule. The listener may be null and is passed
     * on unchanged.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractHolder<AbstractObject> =
            CategoryScheduleHolder(inflateLayout(ScheduleResources.item_schedule, parent), listener) as AbstractHolder<AbstractObject>

    interface ScheduleItemListener : CategoryScheduleHolder.CategoryScheduleListener
}
