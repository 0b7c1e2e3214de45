/*
 * Shows one season as a title, a link and a horizontal gallery driven by a SerialAdapter. Taps on
 * a gallery video or stub, and taps on the link, go to the IListener together with the bound
 * season. For the link, the video is null. The shared recycled view pool is passed to the base
 * holder. The gallery's layout manager and focus behaviour are set once in init.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.adapters.SerialAdapter
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLayoutManager

class SerialGalleryHolder(view: View, listener: IListener, pool: RecyclerView.RecycledViewPool) :
    AbstractGalleryHolder<SeasonInfo>(view, listener, pool), View.OnClickListener, SerialAdapter.Listener {

    val title by lazyView { findView(R.id.title) as TextView }
    val link by lazyView { findView<View>(R.id.link) }
    private val inflater = LayoutInflater.from(context())

    override fun bindItem(item: SeasonInfo) {
        title.text = item.name
        // Each bind swaps in a fresh adapter; passing false keeps the current child views instead
        // of removing and recycling them first.
        val adapter = SerialAdapter(inflater, this)
        gallery().swapAdapter(adapter, false)
    }

    /**
     * data is the bound season; the parameter item is the tapped video.
     */
    override fun onItemClick(view: View, item: PlaylistItem) {
        listener().onVideoClick(view, data!!, item)
    }

    override fun attachGallery() {
        super.attachGallery()
        // After the base attach, the adapter is cleared; bindItem sets a new one on the next bind.
        gallery().adapter = null
    }

    override fun onClick(v: View) {
        // Only the link is registered for this listener, so the season is reported without a
        // video.
        listener().onVideoClick(v, data!!, null)
    }

    override fun listener(): IListener = super.listener() as IListener

    override fun onStubClick(view: View, stub: Stub) {
        listener().onStubClick(view, data!!, stub)
    }

    interface IListener : AbstractGalleryHolder.GalleryListener {
        fun onVideoClick(view: View, seasonInfo: SeasonInfo, video: PlaylistItem?)
        fun onStubClick(view: View, seasonInfo: SeasonInfo, stub: Stub)
    }

    /**
     * This init block runs after the property initializers above it, so inflater is ready even
     * though the block sits at the end of the class.
     */
    init {
        link.setOnClickListener(this)

        val recycler = gallery()
        recycler.itemAnimator = null
        recycler.layoutManager = createLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false, false)
        recycler.preserveFocusAfterLayout = false
        recycler.isFocusableInTouchMode = false
    }
}
