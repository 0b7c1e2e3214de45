/*
 * Shows one EfirChannel row: a logo or name, a favorite toggle, a selected state and a nested
 * vertical list of programs fed by ProgramAdapter. bind always refreshes program visibility and
 * channel info, then refreshes everything or only the parts named by SELECTED, FAVORITE or
 * PROGRAMS payloads. The nested list uses a view pool supplied by the parent, and one listener
 * receives channel, favorite and program clicks.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.SmotriChannelInfo
import ru.pelraro.channel.presentationlayer.adapters.ProgramAdapter
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.extensions.loadImageAsync

class EfirChannelHolder(
    view: View,
    protected val listener: EfirChannelListener,
    sharedPool: RecyclerView.RecycledViewPool,
    val updateTask: MutableLiveData<SmotriChannelInfo>,
    private val favoritesEnabled: Boolean) : ItemViewHolder<EfirChannel>(view) {

    protected val inflater by lazy { LayoutInflater.from(context) }
    protected val mAdapter by lazy {
        ProgramAdapter(inflater, listener, updateTask)
    }
    protected val itemContent by lazy { findView<View>(R.id.item) }
    protected val icon by lazy { findView<ImageView>(R.id.icon) }
    protected val stub by lazy { findView<View>(R.id.stub) }
    protected val channelName by lazy { findView<TextView>(R.id.tv_channel_name) }
    protected val favoriteIcon by lazy { findView<ImageView>(R.id.favorite) }
    protected val imageSetter by lazy { ImageSetter.from(itemView.context) }
    protected val recyclerPrograms by lazy {
        findView<RecyclerView>(R.id.recycler_programs).apply {
            setRecycledViewPool(sharedPool)
        }
    }

    init {
        // Both click handlers read data when the click happens, so they rely on an item having
        // been bound first.
        favoriteIcon.setOnClickListener { listener.onFavoriteClick(data!!) }
        itemContent.setOnClickListener { listener.onChannelClick(data!!) }
        // The nested list gets a layout manager made with scrolling turned off, and it neither
        // keeps focus after layout nor takes focus in touch mode.
        recyclerPrograms.layoutManager = createLayoutManager(context, RecyclerView.VERTICAL, scrollEnabled = false)
        recyclerPrograms.preserveFocusAfterLayout = false
        recyclerPrograms.isFocusableInTouchMode = false
        recyclerPrograms.adapter = mAdapter
    }

    override fun bind(o: Any?, payloads: List<Any>) {
        super.bind(o, payloads)
        // With no bound item nothing changes; otherwise visibility and channel info are refreshed
        // even on partial binds.
        data ?: return
        updateProgramsVisibility()
        updateChannelInfo()
        // An empty payload list means a full refresh; otherwise each recognised payload refreshes
        // only its part, and other payload values are ignored.
        if (payloads.isEmpty()) {
            updateAll()
        } else {
            for (payload in payloads) {
                when (payload) {
                    EfirChannel.Payload.SELECTED -> updateSelected()
                    EfirChannel.Payload.FAVORITE -> updateFavorite()
                    EfirChannel.Payload.PROGRAMS -> updatePrograms()
                }
            }
        }
    }

    protected fun updateProgramsVisibility() {
        with(data) {
            if (this == null) {
                return
            }
            // An empty program list shows the stub instead of the nested list, so exactly one of
            // the two is visible.
            ViewUtils.visible(stub, programs.isEmpty())
            ViewUtils.visible(recyclerPrograms, programs.isNotEmpty())
        }
    }

    protected fun updateAll() {
        updateSelected()
        updateFavorite()
        updatePrograms()
    }

    protected fun updateChannelInfo() {
        with(data) {
            if (this == null) {
                return
            }
            ViewUtils.visible(icon, posterUrl.isNotEmpty())
            // A Smotri channel always shows its fixed name and never loads its poster, because
            // bySmotri is checked first.
            ViewUtils.visible(channelName, posterUrl.isEmpty() || bySmotri)
            // Example: a channel with a poster URL and bySmotri false shows the icon, hides the
            // name and loads an image from posters; with an empty URL the name is shown and set
            // from name.
            when {
                bySmotri -> channelName.text = context.getString(R.string.smotri_channel_name)
                posterUrl.isNotEmpty() -> icon.loadImageAsync(posters) { url -> imageSetter.loadImage(url, icon) }
                else -> channelName.text = name
            }
        }
    }

    protected fun updateFavorite() {
        with(data) {
            if (this == null) {
                return
            }
            // The icon keeps its layout space but is hidden for Smotri channels or when favorites
            // are off; its drawable is still set from isFavorite.
            ViewUtils.invisible(favoriteIcon, bySmotri || !favoritesEnabled)
            val favoriteStateDrawable = when (isFavorite) {
                true -> R.drawable.ic_favorite_channel
                false -> R.drawable.ic_favorite_channel_unchecked
            }
            favoriteIcon.setImageResource(favoriteStateDrawable)
        }
    }

    protected fun updatePrograms() {
        with(data) {
            if (this == null) {
                return
            }
            mAdapter.submitList(programs)
            // The scroll back to the first program runs later through the view's message queue,
            // after the list has been submitted.
            recyclerPrograms.post(VisibilityRunnable(recyclerPrograms))
        }
    }

    protected fun updateSelected() {
        with(data) {
            if (this == null) {
                return
            }
            itemContent.isSelected = this.selected
        }
    }

    interface EfirChannelListener : ProgramAdapter.ProgramListener {
        fun onChannelClick(channel: EfirChannel)

        fun onFavoriteClick(channel: EfirChannel)
    }
}
