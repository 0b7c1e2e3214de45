/*
 * Shows one selection as a title, an optional rounded poster background and a horizontal gallery
 * of its videos. bindItem binds the title, then the background, then the gallery. The gallery gets
 * a new SelectionAdapter with this holder as its PlaylistListener, so video and stub taps come
 * back here. They are then forwarded to the holder's IListener together with the bound selection.
 * The gallery's layout manager and focus behaviour are set once in init.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.isImagesEmpty
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.adapters.PlaylistAdapter
import ru.pelraro.channel.presentationlayer.adapters.SelectionAdapter
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.extensions.withUrl

open class SelectionHolder(
    view: View,
    private val spanCount: Int,
    listener: IListener
) : AbstractGalleryHolder<Selections.Item>(view, listener), PlaylistAdapter.PlaylistListener {
    val title by lazyView { findView(R.id.title) as TextView }
    val backgroundImage by lazyView { findView(R.id.background) as ImageView }
    val backgroundSpace by lazyView { findView<View>(R.id.background_space) }
    private val inflater = LayoutInflater.from(context())
    protected val imageSetter: ImageSetter = ImageSetter.from(context())

    init {
        val recycler = gallery()
        // With no item animator, swapping in a new adapter on each bind runs no item animations.
        recycler.setItemAnimator(null)
        recycler.setLayoutManager(
            createLayoutManager(
                recycler.getContext(), RecyclerView.HORIZONTAL, false,
                false
            )
        )
        // Focus is not restored to a child after layout, and the gallery cannot take focus in
        // touch mode.
        recycler.setPreserveFocusAfterLayout(false)
        recycler.setFocusableInTouchMode(false)
    }

    /**
     * Open so that subclasses can render the title differently; the background and gallery steps
     * are not open.
     */
    protected open fun bindTitle(item: Selections.Item) {
        title.text = item.title
    }

    protected fun bindGallery(item: Selections.Item) {
        // Each bind builds a fresh adapter. Passing false to swapAdapter keeps the current child
        // views instead of removing and recycling them first. The feed keeps only the videos of a
        // selection's content (DiscoveryProvider), the cells this gallery has.
        val adapter = SelectionAdapter(inflater, this, spanCount)
        adapter.submitList(item.content)
        gallery().swapAdapter(adapter, false)
    }

    override fun bindItem(item: Selections.Item) {
        bindTitle(item)
        bindBackground(item)
        bindGallery(item)
    }

    override fun attachGallery() {
        super.attachGallery()
        // After the base attach, the adapter is cleared; the next bindItem installs a new one
        // through bindGallery.
        gallery().adapter = null
    }

    override fun onItemAction(view: View, video: PlaylistItem, action: PlaylistItemHolder.IListener.Actions) {
        // The qualified super picks PlaylistListener's own implementation from among the
        // supertypes.
        super<PlaylistAdapter.PlaylistListener>.onItemAction(view, video, action)
    }

    protected fun bindBackground(item: Selections.Item) {
        val meta = item.meta
        val show = !isImagesEmpty(meta?.posters)
        ViewUtils.setVisible(backgroundSpace, show)
        ViewUtils.setVisible(backgroundImage, show)
        withUrl(backgroundImage, item.meta?.posters) { url: String ->
            imageSetter.loadRounded(
                url, backgroundImage,
                R.drawable.mask_banner_brand
            )
        }
    }

    /**
     * Narrows the base listener to this holder's IListener, which the constructor takes, so the
     * selection-aware callbacks can be called.
     */
    override fun listener(): IListener = super.listener() as IListener

    override fun onItemClick(view: View, video: PlaylistItem) {
        // The adapter reports only the tapped video, and this adds the bound selection, so data
        // must already be set.
        listener().onVideoClick(view, data!!, video)
    }

    override fun onStubClick(view: View, stub: Stub) {
        listener().onStubClick(view, data!!, stub)
    }

    interface IListener : AbstractGalleryHolder.GalleryListener {
        fun onVideoClick(view: View, selection: Selections.Item, video: PlaylistItem?)
        fun onStubClick(view: View, selection: Selections.Item, stub: Stub)
    }
}
