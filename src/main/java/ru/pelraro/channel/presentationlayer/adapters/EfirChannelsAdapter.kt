/*
 * Shows channel rows. Each EfirChannel item gets its own view type and an EfirChannelHolder, and
 * every other type is left to the parent adapter. All EfirChannelHolders receive the same
 * RecycledViewPool, the listener, the live update source and the compact flag. setPrograms updates
 * the first channel in place and refreshes its row.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.SmotriChannelInfo
import ru.pelraro.channel.presentationlayer.adapters.holders.EfirChannelHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.StubHolder
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class EfirChannelsAdapter(
        private val inflater: LayoutInflater,
        private val listener: Listener,
        private val updateTask: MutableLiveData<SmotriChannelInfo>,
        private val isCompact: Boolean
) : BaseChannelAdapter(inflater, ChannelDiffCallback()) {

    companion object {
        const val EFIR_CHANNEL_TYPE = 3
    }

    interface Listener : StubHolder.StubClickListener, EfirChannelHolder.EfirChannelListener {

    }

    /**
     * Created lazily once and passed to every EfirChannelHolder, so all of them share this single
     * pool.
     */
    protected val sharedPool by lazy { RecyclerView.RecycledViewPool() }

    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        // The stub layout is inflated with the constructor's inflater rather than through
        // inflateLayout.
        return StubHolder(
                ViewUtils.inflateSafely(
                        inflater,
                        R.layout.item_content_stub,
                        parent
                ), listener
        ) as ItemViewHolder<AbstractObject>
    }

    override fun getItemViewType(position: Int) =
            if (getItem(position) is EfirChannel) EFIR_CHANNEL_TYPE else super.getItemViewType(position)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ItemViewHolder<AbstractObject> =
            when (viewType) {
                EFIR_CHANNEL_TYPE -> EfirChannelHolder(
                        inflateLayout(
                                R.layout.item_tv_channel,
                                parent
                        ), listener, sharedPool, updateTask, isCompact
                ) as ItemViewHolder<AbstractObject>
                else -> super.onCreateViewHolder(parent, viewType)
            }

    fun setPrograms(list: List<EfirChannel.Program>) {
        // An empty list makes this a no-op; otherwise the first item must be an EfirChannel, or
        // the cast throws.
        if (currentList.isEmpty()) return
        (currentList[0] as EfirChannel).apply {
            programs = list as MutableList<EfirChannel.Program>
            // The channel is changed in place rather than through a new list, so DiffUtil sees no
            // difference and the row must be refreshed explicitly.
            notifyItemChanged(0)
        }
    }

}
