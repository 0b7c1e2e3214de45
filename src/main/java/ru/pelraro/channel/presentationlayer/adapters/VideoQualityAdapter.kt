/*
 * Lists video quality options: every view type is built as a VideoQualityHolder on the flat small
 * card layout, and its clicks go to the quality listener.
 */
package ru.pelraro.channel.presentationlayer.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import ru.pelraro.channel.drawable.AppLayouts
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.VideoQualityHolder

open class VideoQualityAdapter(
        inflater: LayoutInflater,
        private val mListener: Listener
) : BaseChannelAdapter(inflater, VideoQualityDiffCallback()) {

    interface Listener : VideoQualityHolder.QualityListener
    override fun createStubHolder(parent: ViewGroup): ItemViewHolder<AbstractObject> {
        // Stub rows are not supported here, so requesting a stub holder throws.
        throw IllegalStateException("createStubHolder is not available here")
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ItemViewHolder<AbstractObject> =
            VideoQualityHolder(
                    inflateLayout(AppLayouts.item_small_card_flat, parent),
                    mListener
            ) as ItemViewHolder<AbstractObject>
}
