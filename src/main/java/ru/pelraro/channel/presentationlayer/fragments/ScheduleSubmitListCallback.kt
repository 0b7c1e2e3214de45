/*
 * Passes every list it receives straight to the schedule adapter's submitList, so the adapter's
 * list can be replaced through a plain function.
 */
package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.features.schedule.adapters.ScheduleMixedAdapter
import ru.pelraro.channel.objects.AbstractObject

internal class ScheduleSubmitListCallback(private val adapter: ScheduleMixedAdapter) :
    (List<AbstractObject>) -> Unit {
  override fun invoke(p1: List<AbstractObject>) {
    adapter.submitList(p1)
  }
}
