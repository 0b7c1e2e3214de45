package ru.pelraro.channel.businesslayer.advertise

import ru.pelraro.channel.objects.ads.AdPositionInfo

/**
 * Abstract advertisement definition.
 */
abstract class Advertisement {
    /**
     * Listener for advertisement events.
     */
    interface AdvertisementListener {
        /**
         * Invoked periodically during playing ad.
         */
        fun onProgress(elapsed: Float, duration: Float, advertise: Advertisement)

        /**
         * Invoked when ad is successfully complete.
         */
        fun onCompleted(advertise: Advertisement)

        /**
         * Invoked when ad completed with error.
         */
        fun onError(advertise: Advertisement, message: String?)

        /**
         * Invoked when ad banner is leaved.
         */
        fun onBannerCompleted(advertise: Advertisement, banner: AdBanner)

        /**
         * Invoked when ad is loaded and ready to play.
         */
        fun onLoaded(advertise: Advertisement)

        /**
         * Invoked when ad is empty.
         */
        fun onEmpty(advertise: Advertisement, message: String?)

        /**
         * Invoked when ad banner is shown.
         */
        fun onBannerStarted(advertise: Advertisement, banner: AdBanner)
    }

    /**
     * Returns instance of ad listener to use it for further
     * manipulations on ad.

     * @return ad listener.
     */
    /**
     * Sets listener to ad events.
     *
     * @param listener new listener.
     */
    var listener: AdvertisementListener? = null
    /**
     * Returns information object about ad
     * midpoints time in player. When player
     * reaches passed midpoint, the next ad
     * must be invoked.
     *
     * @return return object with information
     * about time when ads must be started again.
     */
    /**
     * Sets midpoints of the ad.
     *
     * @param midpoints midpoints object.
     */
    var midpoints: AdPositionInfo = AdPositionInfo(floatArrayOf())

    /**
     * Returns if ad is in linear state at this time.
     *
     * @return true if is ad linear, false otherwise.
     */
    open val isLinear: Boolean
        get() = false

    /**
     * Prepares current ad.
     */
    abstract fun prepare()

    /**
     * Pauses current ad.
     */
    abstract fun pause()

    /**
     * Must resume ad playing after it was paused
     */
    abstract fun resume()

    /**
     * Must mute or unmute ad by given flag.
     */
    abstract fun setMuted(muted: Boolean)

    /**
     * Releases current ad.
     */
    abstract fun release()

    /**
     * Sets current position in currently running ad.
     */
    abstract fun seek(percent: Float)

    /**
     * Must be called when user clicked on ad.
     */
    abstract fun click()

    /**
     * @return position at currently running ad.
     */
    abstract val position: Int?

    /**
     * Skips the banner on screen, when it may be skipped already.
     */
    abstract fun skip()

    /**
     * Shows pre-roll for current ad.
     */
    abstract fun showPreRoll()

    /**
     * Shows post-roll for current ad.
     */
    abstract fun showPostRoll()

    /**
     * Sets volume of current ad.
     */
    abstract fun setVolume(percent: Float)
}
