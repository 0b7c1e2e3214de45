/*
 * Puts an ad's banner view into a placeholder and makes the placeholder visible.
 */
package ru.pelraro.channel.features.advertise.inflaters

import android.view.ViewGroup
import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.features.advertise.ad.MyTargetAd
import ru.pelraro.channel.presentationlayer.inflaters.AdvertiseInflater
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class AdvertiseBannerInflater : AdvertiseInflater() {
	override fun inflateAdvertise(advertise: Advertisement, placeholder: ViewGroup) {
		// Attach the banner view to the placeholder
		val banner = (advertise as MyTargetAd).ad.banner
		ViewUtils.moveToParent(banner?.view, placeholder)
		// Make the container visible
		ViewUtils.setVisible(placeholder, true)
	}
}
