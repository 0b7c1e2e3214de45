/*
 * Pushes each new paged list for one channel into the adapter, then restores the scroll position
 * the binder saved for that channel.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.presentationlayer.adapters.StubPagedAdapter

class ChannelPagedObserver(
    private val binder: AbstractVideoFragment.GalleryItemBinder,
    private val adapter: StubPagedAdapter?,
    private val view: RecyclerView,
    private val channel: Channel
) : Observer<PagedList<AbstractObject>> {
  override fun onChanged(list: PagedList<AbstractObject>) {
    // With a null adapter the list is dropped and no restore runs; otherwise restore waits until
    // the list is applied.
    adapter?.submitList(list) {
      binder.restoreScrollPosition(view, binder.scrollStates[channel])
    }
  }
}
