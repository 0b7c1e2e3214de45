/*
 * View holder for a banner whose card view forwards clicks, with the bound TinderBanner, to an
 * OnBannerClickListener.
 */
package ru.pelraro.channel.features.tinder.presentationlayer.adapters.holders

import android.view.View
import ru.pelraro.channel.features.tinder.TinderResourceIds
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory

class TinderBannerHolder(view: View, val listener: OnBannerClickListener): ItemViewHolder<TinderBanner>(view) {

    val card: View by LazyFactory.createLazy {
        findView(TinderResourceIds.card)
    }

    init {
        card.setOnClickListener {
            // The handler is set at construction, so data must be bound before any click, or the
            // non-null assertion throws.
            listener.onBannerClick(it, data!!)
        }
    }

    interface OnBannerClickListener {
        fun onBannerClick(view: View, banner: TinderBanner)
    }

}
