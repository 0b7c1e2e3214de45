/*
 * Builds a new schedule adapter on each call, using the tablet layout strategy as both constructor
 * argument and bind listener, and scrolls the playlist recycler to the top on front inserts.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.features.schedule.adapters.ScheduleMixedAdapter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

internal class ScheduleAdapterProvider(private val strategy: AbstractVideoFragment.OpenTabletLayoutStrategy) :
    () -> ScheduleMixedAdapter {
  override fun invoke(): ScheduleMixedAdapter {
    val inflater = strategy.fragment.layoutInflater
    val adapter = ScheduleMixedAdapter(inflater, strategy)
    adapter.setBindListener(strategy)
    adapter.registerAdapterDataObserver(
        object : RecyclerView.AdapterDataObserver() {
          override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            // Only inserts at the front, e.g. position 0 with 3 items, reset scroll; appends leave
            // the position alone.
            if (positionStart == 0) {
              ViewUtils.scrollToPosition(strategy.fragment.viewHolder.recyclerPlaylist, 0)
            }
          }
        })
    return adapter
  }
}
