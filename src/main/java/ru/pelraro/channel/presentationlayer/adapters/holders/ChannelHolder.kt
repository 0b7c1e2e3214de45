/*
 * Row for a Channel: a title, a link and a horizontal gallery of videos. bindItem sets the title
 * and swaps in a new ChannelVideoAdapter. That adapter reports clicks back to this holder, which
 * forwards them with the channel to IListener. A click on the link reports a playlist click with
 * no item. On release the listener is told to detach, and then the gallery's adapter is cleared.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.features.channel.ChannelResourceIds
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.ChannelVideoAdapter
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLayoutManager

class ChannelHolder(
        view: View,
        listener: IListener,
        pool: RecyclerView.RecycledViewPool
) : AbstractGalleryHolder<Channel>(view, listener, pool),
        View.OnClickListener, ChannelVideoAdapter.Listener {
    
    interface IListener : GalleryListener {
        fun onStubClick(view: View, channel: Channel, stub: Stub)
        fun onPlaylistItemClick(view: View, channel: Channel, item: PlaylistItem?)

        fun getTime(): LiveData<Long>
    }

    /**
     * Safe only because the constructor accepts an IListener, which the base class stores as its
     * listener.
     */
    override val galleryListener: IListener
        get() = super.galleryListener as IListener

    val link: View by lazyView { findView<View>(ChannelResourceIds.link) }
    val title: TextView by lazyView { findView<TextView>(ChannelResourceIds.title) }

    private val mInflater = LayoutInflater.from(context)

    /**
     * Runs after the base init, so onInit has already run. The gallery is set up once per holder,
     * not on each bind.
     */
    init {
        link.setOnClickListener(this)

        with(gallery) {
            // With no item animator, changes to the gallery's content show without animation.
            itemAnimator = null
            layoutManager = createLayoutManager(context, RecyclerView.HORIZONTAL, stackFromEnd = false)

            // Stops the gallery from restoring focus to a child after each layout.
            preserveFocusAfterLayout = false
            isFocusableInTouchMode = false
        }
    }

    /**
     * The playback time comes from the listener, so every row shares its source.
     */
    override fun getPositionLiveData(): LiveData<Long> = galleryListener.getTime()

    override fun attachGallery() {
        super.attachGallery()

        // Cleared after the detach call, so the listener still sees the gallery with its adapter
        // attached.
        gallery.adapter = null
    }

    /**
     * The link click reports a null playlist item. It throws if the row has no bound channel.
     */
    override fun onClick(v: View) = galleryListener.onPlaylistItemClick(v, data ?: throw NullPointerException(), null)

    override fun bindItem(item: Channel) {
        title.text = item.name

        // A new adapter on each bind. Passing false to swapAdapter keeps the current views for
        // reuse instead of recycling them all at once.
        ChannelVideoAdapter(mInflater, this).also { adapter ->
            gallery.swapAdapter(adapter, false)
        }
    }

    /**
     * The channel passed on is the clicked item's parent, not the holder's data.
     */
    override fun onItemClick(view: View, item: Channel.Item) = galleryListener.onPlaylistItemClick(view, item.parent, item.video)

    /**
     * Throws if a stub is clicked while no channel is bound.
     */
    override fun onStubClick(view: View, stub: Stub) = galleryListener.onStubClick(view, data ?: throw NullPointerException(), stub)

}
