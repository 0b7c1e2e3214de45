/*
 * Wraps an SDK ad object as an Advertisement. Playback calls such as seek, pause and mute are
 * forwarded to the wrapped object, and an inner listener turns SDK callbacks into calls on the
 * inherited listener. While a banner plays, the ad holds a MyTargetStats for that banner.
 */
package ru.pelraro.channel.features.advertise.ad

import ru.pelraro.channel.businesslayer.advertise.Advertisement
import ru.pelraro.channel.objects.ads.AdPositionInfo

class MyTargetAd(source: com.my.target.b1.a) : Advertisement() {

    /**
     * Set on banner start and cleared on banner completion, so it is non-null only while a banner
     * is playing.
     */
    protected var stats: MyTargetStats? = null
        private set
    val ad: com.my.target.b1.a

    init {
        ad = source
        // Midpoints are built once here and rebuilt on the load callback, because the source may
        // report different values after loading.
        midpoints = AdPositionInfo(ad.d())
        // Registering the listener in init means callbacks can reach the inherited listener from
        // the moment the object exists.
        ad.a(AdListener())
    }

    protected fun setListener(stats: MyTargetStats?) {
        this.stats = stats
    }

    override fun seek(percent: Float) = ad.b(percent)

    override fun click() = ad.f()

    override fun skip() = ad.skipBanner()

    override fun prepare() = ad.g()

    /**
     * Pausing also forwards to the nested object from ad.e() when it is present, and resume
     * mirrors this.
     */
    override fun pause() {
        ad.h()
        ad.e()?.g()
    }

    override fun resume() {
        ad.i()
        ad.e()?.h()
    }

    override fun showPostRoll() = ad.l()

    override fun showPreRoll() = ad.m()

    override fun setMuted(isMuted: Boolean) {
        when {
            isMuted -> ad.j()
            !isMuted -> ad.k()
        }
    }

    override fun release() = ad.b()

    /**
     * When ad.e() is null, the call returns Unit and does nothing.
     */
    override fun setVolume(volume: Float) = ad.e()?.setVolume(volume) ?: Unit

    /**
     * Always null, so this ad never reports a position of its own.
     */
    override val position: Int? = null

    protected inner class AdListener : com.my.target.b1.a.c {

        override fun a(ad: com.my.target.b1.a) {
            midpoints = AdPositionInfo(ad.d())
            listener?.onLoaded(this@MyTargetAd)
        }

        override fun b(reason: String, ad: com.my.target.b1.a) {
            listener?.onError(this@MyTargetAd, reason)
        }

        override fun a(reason: String, ad: com.my.target.b1.a) {
            listener?.onEmpty(this@MyTargetAd, reason)
        }

        /**
         * The reason string is dropped, because onCompleted takes only the ad.
         */
        override fun c(reason: String, ad: com.my.target.b1.a) {
            listener?.onCompleted(this@MyTargetAd)
        }

        override fun d(ad: com.my.target.b1.a, banner: com.my.target.b1.a.b) {
            // Stats are stored before notifying, so the !! on the next line holds.
            setListener(MyTargetStats(banner))
            listener?.onBannerStarted(this@MyTargetAd, stats!!)
        }

        override fun c(ad: com.my.target.b1.a, banner: com.my.target.b1.a.b) {
            // This relies on the banner-start callback having set stats first. Stats are cleared
            // only after the listener has seen them.
            listener?.onBannerCompleted(this@MyTargetAd, stats!!)
            setListener(null)
        }

        /**
         * These two banner callbacks are ignored.
         */
        override fun a(ad: com.my.target.b1.a, banner: com.my.target.b1.a.b) {}

        override fun b(ad: com.my.target.b1.a, banner: com.my.target.b1.a.b) {}

        override fun a(position: Float, duration: Float, ad: com.my.target.b1.a) {
            listener?.onProgress(position, duration, this@MyTargetAd)
        }
    }
}
