/*
 * Abstract ad player that callers drive through prepare, start, roll playback, pause, resume,
 * seek, mute and release, with outcomes reported to an optional listener.
 */
package ru.pelraro.channel.businesslayer.advertise

import ru.pelraro.channel.objects.ads.AdPositionInfo

abstract class Advertise {
	interface AdvertiseListener {
		fun onLoaded(advertise: Advertise)

		fun onComplete(advertise: Advertise)

		fun onError(advertise: Advertise, message: String?)

		fun onBannerComplete(advertise: Advertise, banner: AdBanner)

		fun onProgress(current: Float, total: Float, advertise: Advertise)

		fun onEmpty(advertise: Advertise, message: String?)

		fun onBannerStart(advertise: Advertise, banner: AdBanner)
	}

	/**
	 * Starts null; set it before playback to receive these callbacks.
	 */
	var listener: AdvertiseListener? = null

	/**
	 * Defaults to an empty position array, so no midroll positions exist.
	 */
	var midpoints : AdPositionInfo = AdPositionInfo(FloatArray(0))

	abstract fun start()

	abstract fun prepare()

	abstract val duration: Int?

	open fun isSkippable() : Boolean = false

	abstract fun playPreroll()

	abstract fun pause()

	abstract fun resume()

	abstract fun playMidroll(position: Float)

	abstract fun playPostroll()

	abstract fun seekTo(position: Float)

	abstract fun release()

	abstract fun setMuted(muted: Boolean)
}
