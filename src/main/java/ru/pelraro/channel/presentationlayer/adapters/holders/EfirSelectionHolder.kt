/*
 * Shows a horizontal row of channels under a fixed title, and tapping the title calls
 * onMoreClick(). init sets the gallery's layout and focus behaviour once, and attachGallery()
 * clears its adapter. Each bindItem() then builds a fresh ChannelSelectionAdapter from the
 * selection's efirChannels and swaps it in.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirSelection
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.ChannelSelectionAdapter
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager

class EfirSelectionHolder(view: View, listener: IListener) :
    AbstractGalleryHolder<EfirSelection>(view, listener) {
    protected val title: TextView by lazyWeak { findView(R.id.title) as TextView }
    private val mInflater: LayoutInflater = LayoutInflater.from(context())

    /**
     * Casts the base class's listener; the constructor takes an IListener and passes it up, which
     * is what lets the cast hold.
     */
    protected val selectionListener: IListener
        get() = listener as IListener

    interface IListener : AbstractGalleryHolder.GalleryListener, ChannelSelectionAdapter.SelectionListener {
        fun onMoreClick()
    }

    init {
        title.setOnClickListener { selectionListener.onMoreClick() }
        gallery.itemAnimator = null
        gallery.layoutManager = gallery.context.linearLayoutManager(RecyclerView.HORIZONTAL, false)
        gallery.setPreserveFocusAfterLayout(false)
        gallery.isFocusableInTouchMode = false
    }

    override fun attachGallery() {
        super.attachGallery()
        gallery.adapter = null
    }

    override fun bindItem(item: EfirSelection) {
        title.text = itemView.resources.getString(R.string.efir_tv)
        val adapter: AbstractAdapter = ChannelSelectionAdapter(mInflater, selectionListener)
        adapter.submitList(item.efirChannels)
        // Passing false keeps the current item views so the new adapter can reuse them instead of
        // recycling them all.
        gallery.swapAdapter(adapter, false)
    }
}
