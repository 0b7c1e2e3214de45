/*
 * Turns the adapter's right-stub setter into a plain function, handing each received stub to the
 * schedule adapter.
 */
package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.features.schedule.adapters.ScheduleMixedAdapter
import ru.pelraro.channel.objects.Stub

internal class ScheduleRightStubCallback(private val adapter: ScheduleMixedAdapter) :
    (Stub) -> Unit {
  override fun invoke(p1: Stub) {
    adapter.setRightStub(p1)
  }
}
