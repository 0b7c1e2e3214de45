/*
 * Drives one video ad at a time through its pre-roll, mid-roll and post-roll phases and reports
 * them to registered listeners. loadAdvertise builds an Advertisement through the AdFactory, and
 * setAdvertise attaches an internal listener to it and prepares it. When the ad reports onLoaded,
 * its midpoints are stored in milliseconds and the handler becomes ready. playPreRoll,
 * playPostRoll and onPlaybackPosition then schedule a phase, which at first is only recorded as
 * pending. The observable state switches to that phase when the first banner starts and goes back
 * to NONE when the ad completes, turns out empty or fails.
 */
package ru.pelraro.channel.businesslayer.advertise

import android.content.Context
import android.media.AudioManager
import ru.pelraro.channel.businesslayer.advertise.Advertisement.AdvertisementListener
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.misc.Sets
import ru.pelraro.channel.misc.states.ObservableState
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.video.PlaylistItem
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * Managing the data for displaying the ad and the state of the ad
 */
class VideoAdvertiseHandler(val context: Context, private val factory: AdFactory) : ObservableState<AdStates>(AdStates.NONE) {

    /**
     * Holds the phase picked by scheduleAdvertise before it is published; onBannerStarted passes
     * it to updateState on the first banner and then resets it to NONE.
     */
    protected var state: AdStates = AdStates.NONE

    protected val listeners: MutableSet<HandlerListener> = Collections.synchronizedSet(Sets.newSet())

    private var active = true

    /**
     * Maps each midpoint's start time in milliseconds to the offset in seconds reported by the ad;
     * it is filled in onLoaded and kept sorted, so floorKey and firstKey work.
     */
    protected val midpoints: TreeMap<Long, Float> = TreeMap()

    /**
     * Holds the tags of the phases scheduled for the current ad, such as PREROLL or
     * midroll(25300); scheduleAdvertise refuses any tag already present, and setAdvertise clears
     * the set.
     */
    private val scheduledStates: MutableSet<Any> = LinkedHashSet()

    private var scheduledPosition: Long = -1

    private var enabled = true
    /**
     * True only between the ad's onLoaded callback and the next setAdvertise.
     */
    private var ready = false
    /**
     * Tells whether the pending phase is already published; every updateState resets it, so
     * onBannerStarted sets it only after calling updateState.
     */
    protected var started = false
        set(value) {
            field = value
        }

    private var advertise: Advertisement? = null

    var banner: AdBanner? = null
        protected set(value) {
            field = value
        }

    val maxAds: Int?
        get() = factory.getAdLimit()

    /**
     * Incremented on each banner start and reset to zero by every updateState call, including the
     * one made for the first banner of a schedule.
     */
    var shownCount = 0
        protected set(value) {
            field = value
        }

    private val audioManagerLazy: Lazy<AudioManager> = lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    protected val volumeRatio: Float
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    val nextMidpoint: Long
        get() = if (midpoints.isEmpty()) -1 else midpoints.firstKey()

    /**
     * Reads the published state, so it stays false between scheduling a phase and the start of its
     * first banner.
     */
    val isAdPlaying: Boolean
        get() = state() != AdStates.NONE

    val isAdActive: Boolean
        get() = active && isEnabled()

    val playbackPosition: Int?
        get() {
            return advertise?.position
        }

    interface HandlerListener {
        fun onAdLoaded(advertise: Advertisement) {}

        fun onAdComplete(advertise: Advertisement, reason: AdCompleteReasons, message: String?)

        fun onAdProgress(advertise: Advertisement, info: AdControlInfo?) {}

        /**
         * Invoked when new ad is loaded to replace previous one.
         */
        fun onAdChanged() {}

        fun onMuteChanged() {}

        fun onAdClicked() {}

        fun onBannerShown(advertise: Advertisement, banner: AdBanner) {}

        fun onEvent(event: AdEvent2) {}
    }

    fun setActive(active: Boolean) {
        this.active = active

        updatePlayback()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled

        updatePlayback()
    }

    /**
     * Acts only while a phase is published, so an ad that is scheduled but has no banner yet is
     * left alone; it also runs on each progress callback, so the ad keeps following the active and
     * enabled flags.
     */
    protected fun updatePlayback() {
        if (isAdPlaying) {
            val play = isAdActive && isEnabled()

            if (play) {
                advertise?.resume()
            } else {
                advertise?.pause()
            }
        }
    }

    /**
     * A listener added while a phase is published and a banner is on screen gets onBannerShown at
     * once, instead of waiting for the next banner.
     */
    fun addListener(listener: HandlerListener) {
        this.listeners.add(listener)

        val advertise = advertise
        val banner = banner

        if (!isState(AdStates.NONE) && advertise != null && banner != null) {
            listener.onBannerShown(advertise, banner)
        }
    }

    fun removeListener(listener: HandlerListener) {
        this.listeners.remove(listener)
    }

    /**
     * Called when user clicked on ad.
     */
    fun clickAd() {
        advertise?.click()
        for (listener in this.listeners) {
            listener.onAdClicked()
        }
    }

    /**
     * Called when user skips the banner on screen.
     */
    fun skipAd() {
        advertise?.skip()
    }

    /**
     * Called when player is playing various positions.
     *
     * @param position position of media player in milliseconds.
     */
    fun onPlaybackPosition(position: Long): Boolean {
        // A repeated report of the exact position a mid-roll was scheduled at counts as handled,
        // and no midpoint lookup is done.
        if (isState(AdStates.MIDROLL) && this.scheduledPosition == position) {
            return true
        }

        // The last midpoint reached (frame positions rarely hit its millisecond). Removing first
        // means each midpoint is tried at most once, even if scheduling fails.
        val offset = midpoints.floorKey(position)?.let { midpoints.remove(it) }
        // Example: with midpoints 10000 and 20000 and position 25300, key 20000 is taken and gives
        // offset 20.0, tag midroll(25300) is scheduled, key 10000 is dropped as passed, and the ad
        // is sought to 20.0.
        if (offset != null) {
            if (scheduleAdvertise(AdStates.MIDROLL, position)) {
                // Midpoints at or before the current position were skipped over, so they are
                // dropped to keep them from firing later.
                val cropped: Map<Long, Float> = midpoints.filterKeys { it <= position }
                this.midpoints.keys.removeAll(cropped.keys)
                this.advertise?.seek(offset)
                return true
            }
        }
        return false
    }

    fun loadAdvertise(item: PlaylistItem?) {
        setAdvertise(item?.let { factory.create(it) })
    }

    protected fun setReady(ready: Boolean) {
        this.ready = ready
    }

    val defaultCount: Int?
        get() = null

    override fun updateState(state: AdStates) {
        log("updateState: $state")

        this.started = false
        this.shownCount = 0

        super.updateState(state)
    }

    /**
     * Schedule ad. Contract: although this method can be called multiple times from different sources, only first scheduled ad would be played.
     */
    protected fun scheduleAdvertise(state: AdStates, position: Long = -1): Boolean {
        if (!ready) {
            return false
        }

        // Mid-roll tags include the position, so each distinct position can schedule its own
        // mid-roll, while PREROLL and POSTROLL are accepted only once per ad.
        val tag = when (state) {
            AdStates.NONE -> return false
            AdStates.MIDROLL -> String.format("midroll(%s)", position)
            else -> state.name
        }

        // A tag already in the set makes add return false and enforces the single-schedule
        // contract; only the pending state field changes here.
        if (this.scheduledStates.add(tag)) {
            this.state = state
            this.scheduledPosition = position

            log("scheduleAdvertise($tag)")

            return true
        }

        return false
    }

    protected fun log(message: String) {
        RemoteLogHolder.log("VideoAdvertiseHandler", message)
    }

    /**
     * Replaces current ad with the given one.
     *
     * @param ad new ad or null to clear the current one.
     */
    protected fun setAdvertise(ad: Advertisement?) {
        // The old ad loses its listener before release, so it can no longer call back into this
        // handler.
        advertise?.apply {
            this.listener = null
            release()
        }

        // Per-ad bookkeeping is reset, and the new ad must report onLoaded before anything can be
        // scheduled.
        midpoints.clear()

        scheduledStates.clear()

        ready = false

        this.advertise = ad

        advertise?.apply {
            this.listener = createAdListener()
            prepare()
            listeners.forEach { it.onAdChanged() }
        }

        updateState(AdStates.NONE)
    }

    fun setMuted(muted: Boolean) {
        advertise?.setMuted(muted)

        for (listener in listeners) {
            listener.onMuteChanged()
        }
    }

    fun setVolume(volume: Float) {
        var volume = volume
        // Any level other than the silent one is replaced by the music volume ratio divided by 12:
        // with the stream at 6 of 15, the ad gets 0.4 / 12, about 0.033.
        if (volume != SoundState.SILENT.levelInPercent) {
            volume = volumeRatio / 12
        }

        advertise?.setVolume(volume)
    }

    private val audioManager: AudioManager
        get() = audioManagerLazy.value

    protected fun createAdListener(): AdvertisementListener {
        return object : AdvertisementListener {
            override fun onBannerStarted(advertise: Advertisement, banner: AdBanner) {
                log("AdBanner: start ${state()}")

                this@VideoAdvertiseHandler.banner = banner
                shownCount = shownCount + 1

                // Only the first banner of a schedule publishes the pending phase, clears the
                // pending field and sends AdStartEvent with the new state; later banners only
                // raise the count and notify onBannerShown.
                if (!started) {
                    updateState(state)
                    state = AdStates.NONE
                    listeners.forEach {
                        it.onEvent(AdStartEvent(state()))
                    }
                    this@VideoAdvertiseHandler.started = true
                }
                listeners.forEach {
                    it.onBannerShown(advertise, banner)
                }
            }

            override fun onBannerCompleted(advertise: Advertisement, banner: AdBanner) {
                log("AdBanner: complete ${state()}")

                // With no banner set, onProgress sends no progress notifications until the next
                // banner starts.
                this@VideoAdvertiseHandler.banner = null
            }

            override fun onProgress(timeLeft: Float, duration: Float, advertise: Advertisement) {
                updatePlayback()

                banner?.let {
                    // Example: duration 30 and timeLeft 25 give left 5, so a skippable banner with
                    // skip offset 5 is reported as skippable.
                    val left = duration - timeLeft
                    val skippable = it.isSkippable() && left >= it.getSkipOffset()
                    val caption = banner?.getCaption()
                    notifyProgress(advertise, caption, skippable, timeLeft, duration)
                }
            }

            override fun onCompleted(advertise: Advertisement) {
                completeAd(advertise, AdCompleteReasons.NORMAL)
            }

            override fun onEmpty(advertise: Advertisement, message: String?) {
                completeAd(advertise, AdCompleteReasons.EMPTY, message)
            }

            override fun onError(advertise: Advertisement, message: String?) {
                completeAd(advertise, AdCompleteReasons.ERROR, message)
            }

            override fun onLoaded(advertise: Advertisement) {
                log("onLoaded")

                for (offset in advertise.midpoints.timesInSeconds) {
                    // The key is truncated to whole seconds: an offset of 30.7 becomes key 30000,
                    // while the value keeps 30.7.
                    val position = TimeUnit.SECONDS.toMillis(offset.toLong())
                    midpoints[position] = offset
                }

                setReady(true)

                listeners.forEach { listener -> listener.onAdLoaded(advertise) }
            }

            private fun notifyProgress(advertise: Advertisement, caption: String?, skippable: Boolean, timeLeft: Float, duration: Float) {
                val info = AdControlInfo(caption, skippable, timeLeft, duration)

                listeners.forEach { listener -> listener.onAdProgress(advertise, info) }
            }

            fun clearProgress(advertise: Advertisement) {
                listeners.forEach { listener -> listener.onAdProgress(advertise, null) }
            }

            private fun completeAd(advertise: Advertisement, reason: AdCompleteReasons, message: String? = null) {
                log("AdComplete: reason=$reason, message=$message")

                // A normal completion sends an event only if a banner started, while empty and
                // failed ads always send one; the phase and count are read before the reset below.
                if (started || reason == AdCompleteReasons.EMPTY || reason == AdCompleteReasons.ERROR) {
                    listeners.forEach {
                        it.onEvent(AdCompleteEvent(state(), shownCount, reason, message))
                    }
                }

                // This clears the state, the started flag and the count after the event above has
                // used them and before onAdComplete is called.
                updateState(AdStates.NONE)
                clearProgress(advertise)
                listeners.forEach { listener -> listener.onAdComplete(advertise, reason, message) }
            }
        }
    }

    fun playPreRoll(): Boolean {
        // Returns true while a pre-roll is already published; otherwise it succeeds only if the ad
        // has loaded and no pre-roll was scheduled for it yet.
        if (isState(AdStates.PREROLL)) return true

        if (scheduleAdvertise(AdStates.PREROLL)) {
            this.advertise?.showPreRoll()
            return true
        }

        return false
    }

    fun playPostRoll(): Boolean {
        if (isState(AdStates.POSTROLL)) return true

        if (scheduleAdvertise(AdStates.POSTROLL)) {
            this.advertise?.showPostRoll()
            return true
        }

        return false
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun deactivate() {
        setActive(false)
    }

    fun activate() {
        setActive(true)
    }
}
