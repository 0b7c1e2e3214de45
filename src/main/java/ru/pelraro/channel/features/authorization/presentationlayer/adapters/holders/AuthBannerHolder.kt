package ru.pelraro.channel.features.authorization.presentationlayer.adapters.holders

import android.view.View
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.holderLazy
import ru.pelraro.channel.resources2.ViewIds

class AuthBannerHolder(view: View, val listener: OnBannerClickListener) : ItemViewHolder<AuthBanner>(view) {
	val card: View by holderLazy {
		findView(ViewIds.card)
	}

	interface OnBannerClickListener {
		fun onBannerClick(view: View, banner: AuthBanner)
	}

	/**
	 * Using card here resolves the lazy view at construction; a click before an item is bound
	 * throws on data!!.
	 */
	init {
		card.setOnClickListener {
			listener.onBannerClick(it, data!!)
		}
	}
}
