/*
 * Keeps the player's display flags and mirrors them onto each player wrapper and its controls. The
 * state setters store one flag and then call refreshUi, which recomputes age restriction,
 * overlays, ad controls, title, bottom sheet, rate and progress visibility from all flags
 * together. Scrub events from the wrappers' time bars reach the inner listener only after
 * registerProgressListener. The listener shows the preview and then forwards the event to the
 * delegate given to setSeekListener. Setting a playlist item pushes its times, subtitle,
 * discommend state and title into the controls.
 */
package ru.pelraro.channel.presentationlayer.fragments.binders

import android.view.View
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.google.android.exoplayer2.ui.TimeBar
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.features.video.VideoResources
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.ads.AdPositionInfo
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.widgets.ProgressListener as ClickDispatcher
import ru.pelraro.channel.presentationlayer.widgets.PlayerControlsWidget
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget
import ru.pelraro.channel.presentationlayer.widgets.TimeBarWidget
import ru.pelraro.channel.presentationlayer.widgets.holders.AgeRestrictionHolder.AgeRestrictionVisibility
import ru.pelraro.channel.presentationlayer.widgets.setAdGroupTimesSec
import ru.pelraro.channel.presentationlayer.widgets.visible

/**
 * Subclasses supply an optional portrait wrapper and a landscape wrapper. Every loop walks the
 * constructor list, while the two abstract wrappers are used only for times, ad info and landscape
 * progress.
 */
abstract class PlayerWidgetsBinder(
    view: View,
    private val playerWrappers: List<PlayerWrapperWidget>,
    private val clickDispatcher: ClickDispatcher
) : PlayerBinder(view) {
    abstract val portraitWrapper: PlayerWrapperWidget?
    abstract val landscapeWrapper: PlayerWrapperWidget
    /**
     * A single listener instance is added to and removed from every time bar, so unregistering
     * finds the same object.
     */
    private val progressListener = ProgressListener()
    /**
     * Filled once in init with each wrapper's controls, in list order.
     */
    private val playerControls = mutableListOf<PlayerControlsWidget>()
    private var shareVisible = true
    private var rateVisible = false
    private var soundMuted = false
    private var controlsVisible = false
    private var bottomSheetEnabled = false
    /**
     * Kept while minimized, so leaving the minimized state shows the ad info again.
     */
    private var adInfo: AdControlInfo? = null
    private var minimized = false

    /**
     * Declared inner so it can reach the enclosing binder's wrappers and updatePreview.
     */
    inner class ProgressListener : TimeBar.OnScrubListener {
        private var listener: TimeBar.OnScrubListener? = null

        fun setListener(listener: TimeBar.OnScrubListener?) {
            this.listener = listener
        }

        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            playerWrappers.forEach {
                // Previews go visible on every wrapper before they are filled. The progress
                // container is then forced visible, so the scrub position stays on screen even
                // with the bottom sheet hidden.
                it.preview.visible = true
            }
            // Any time bar reporting here must be a TimeBarWidget, otherwise the cast throws
            // ClassCastException.
            updatePreview(position, timeBar as TimeBarWidget)
            playerWrappers.forEach {
                it.progressContainer.visible = true
            }
            // The delegate runs after the UI has been updated and is skipped when none is set.
            listener?.onScrubStart(timeBar, position)
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            updatePreview(position, timeBar as TimeBarWidget)
            if (listener != null) {
                listener!!.onScrubMove(timeBar, position)
            }
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            playerWrappers.forEach {
                if (it.preview.visibility != View.VISIBLE) {
                    // A wrapper whose preview is already hidden is skipped; later wrappers are
                    // still updated and the delegate is still notified.
                    return@forEach
                }
                it.preview.visible = false
                it.progressContainer.visible = true
            }
            if (listener != null) {
                listener!!.onScrubStop(timeBar, position, canceled)
            }
        }
    }

    /**
     * Touches only the constructor list, because the abstract wrapper properties belong to the
     * subclass, whose initializers have not yet run while this block executes.
     */
    init {
        playerWrappers.forEach { wrapper ->
            val controls = wrapper.playerControls
            playerControls.add(controls)

            // Every wrapper forwards its clicks to the same dispatcher.
            wrapper.setClickDispatcher(clickDispatcher)
        }
    }

    override fun setPlayerMode(mode: PlayerModes) {
        // The base stores the mode first, so refreshUi reads the new value through getPlayerMode.
        super.setPlayerMode(mode)
        refreshUi()
    }

    fun setAdInfo(info: AdControlInfo?) {
        adInfo = info
        refreshUi()
    }

    fun setMinimized(minimized: Boolean) {
        this.minimized = minimized
        refreshUi()
    }

    protected fun getPlayerControls(): List<PlayerControlsWidget> {
        return playerControls
    }

    protected fun getPlayerWrappers(): List<PlayerWrapperWidget> {
        return playerWrappers
    }

    /**
     * refreshUi first sets each wrapper's rate to the bottom sheet visibility and then calls this,
     * so this result is what stays on screen. Overrides change that final step.
     */
    protected open fun applyRateVisibility(visible: Boolean) {
        playerWrappers.forEach { wrapper ->
            wrapper.setRateVisibility(visible)
        }
    }

    /**
     * Scrub callbacks, previews and the seek delegate do nothing until this is called;
     * unregisterProgressListener undoes it for the same wrappers.
     */
    fun registerProgressListener() {
        playerWrappers.forEach {
            it.progress.addListener(progressListener)
        }
    }

    fun unregisterProgressListener() {
        playerWrappers.forEach {
            it.progress.removeListener(progressListener)
        }
    }

    fun setBottomSheetEnabled(enabled: Boolean) {
        bottomSheetEnabled = enabled
        refreshUi()
    }

    fun setControlsVisible(visible: Boolean) {
        controlsVisible = visible
        refreshUi()
    }

    fun setShareVisible(visible: Boolean) {
        shareVisible = visible
        refreshUi()
    }

    /** While playback is silent the sound button offers to unmute (unless the rate prompt covers it). */
    fun setSoundMuted(muted: Boolean) {
        soundMuted = muted
        refreshUi()
    }

    fun setRateVisible(visible: Boolean) {
        rateVisible = visible
        refreshUi()
    }

    /**
     * Only forwards the play state and leaves the other flags and refreshUi alone.
     */
    fun setPlaying(playing: Boolean) {
        playerControls.forEach { control ->
            control.setPlayState(playing)
        }
    }

    protected open fun setProgressContainerVisibility(visible: Boolean) {
        playerWrappers.forEach { wrapper ->
            wrapper.progressContainer.visible = visible
        }
    }

    override fun setPlaylistItem(item: PlaylistItem?) {
        super.setPlaylistItem(item)
        // A null item is only stored, and the previous times, subtitle and title stay on screen.
        // Metadata is in seconds: startVideo 30 and duration 600 become updateTime(30000, 600000),
        // which formats a remaining 570000 ms.
        getPlaylistItem()?.let { currentPlaylistItem ->
            updateTime(
                TimeUnit.SECONDS.toMillis(currentPlaylistItem.metadata.startVideo),
                TimeUnit.SECONDS.toMillis(currentPlaylistItem.metadata.duration)
            )

            playerControls.forEach { control ->
                control.setSubtitle(currentPlaylistItem.series?.episode?.formatSeasonInfo())
            }

            // Changing the item never starts a transition; the controls offer to discommend an item
            // not yet disliked, as onDislikeChanged's callers pass it.
            updateDiscommend(
                animate = false,
                canDiscommend = !currentPlaylistItem.metadata.isDisliked
            )

            playerControls.forEach { control ->
                control.title?.text = currentPlaylistItem.getCachedTitle()
            }
        }
    }

    fun setDiscommend(canDiscommend: Boolean) {
        // The argument goes to `canDiscommend`, and a bounds transition always starts.
        updateDiscommend(true, canDiscommend)
    }

    /**
     * Fills the season caption pattern from the video resources with the receiver integer, such as
     * an episode number, via String.format.
     */
    fun Int.formatSeasonInfo(): String {
        val pattern = getString(VideoResources.caption_season_info_episode_pattern)
        return String.format(pattern, this)
    }

    /**
     * Builds a fresh set on each call, holding a 200 ms ChangeBounds that updateDiscommend uses.
     */
    protected fun createTransition(): TransitionSet {
        return TransitionSet().apply {
            setDuration(200L)
            addTransition(ChangeBounds())
        }
    }

    /**
     * Runs after refreshUi has set the landscape controls to the bottom sheet state. The landscape
     * progress container therefore ends up matching its own controls.
     */
    protected fun updateProgressVisibility() {
        val controlsVisible =
            landscapeWrapper.playerControls.controls.visibility == View.VISIBLE
        landscapeWrapper.progressContainer.visible = controlsVisible
    }

    protected fun refreshUi() {
        // AGE_RESTRICTION gives MINIMIZED when minimized and DEFAULT otherwise; every other mode
        // clears the restriction.
        val ageRestrictionVisibility = when {
            getPlayerMode() == PlayerModes.AGE_RESTRICTION && minimized -> AgeRestrictionVisibility.MINIMIZED
            getPlayerMode() == PlayerModes.AGE_RESTRICTION -> AgeRestrictionVisibility.DEFAULT
            else -> AgeRestrictionVisibility.NONE
        }
        setAgeRestrictionVisibility(ageRestrictionVisibility)
        // Runs before the per-wrapper loop below, which sets the bottom sheet, controls, title and
        // shadow again from the computed values.
        hideOverlays(visible = rateVisible)

        val isAdModeVisible = getPlayerMode() == PlayerModes.ADVERTISE
        setAdControls(isAdModeVisible)

        // Minimized wrappers get no ad info, but adInfo itself is kept.
        if (minimized) {
            applyAdvertiseInfo(null)
        } else {
            applyAdvertiseInfo(adInfo)
        }

        // Titles show in any mode except ADVERTISE, and never while minimized.
        val titleVisible = getPlayerMode() != PlayerModes.ADVERTISE && !minimized

        // Example: CONTENT, not minimized, with bottomSheetEnabled true, gives both the controls
        // and the bottom sheet. The same flags in EMPTY or ADVERTISE give neither.
        val playerControlsVisible = getPlayerMode() == PlayerModes.CONTENT && !minimized
        val bottomSheetVisible = playerControlsVisible && bottomSheetEnabled
        // Titles are restored only when the full controls are shown.
        if (playerControlsVisible) {
            playerWrappers.forEach { wrapper ->
                wrapper.restoreTitle()
            }
        }

        playerWrappers.forEach { wrapper ->
            wrapper.setBottomSheetVisibility(bottomSheetVisible)

            wrapper.playerControls.let { controls ->
                controls.visible = playerControlsVisible
                controls.share.visible = shareVisible
                controls.shadow?.let { shadow ->
                    shadow.visible = titleVisible
                    // The fade is skipped while alpha is exactly 0.7, and while the controls it
                    // follows keep their visibility. Otherwise the shadow fades to 0.4 with the
                    // bottom sheet and to 0 without it.
                    if (shadow.alpha != 0.7f && controls.controls.visible != bottomSheetVisible) {
                        shadow.animate()?.let { animator ->
                            val alpha = if (bottomSheetVisible) 0.4f else 0f
                            animator.setDuration(200L)
                            animator.alpha(alpha)
                        }
                    }
                }
                controls.controls.visible = bottomSheetVisible
                controls.setTitleVisibility(titleVisible)
                controls.subtitle?.let { subtitle ->
                    subtitle.visible = titleVisible && subtitle.length() > 0
                }
                // The time shows only when both the title and the bottom sheet do.
                controls.setTimeVisibility(titleVisible && bottomSheetVisible)

                // The scrub preview is hidden during ads.
                if (getPlayerMode() == PlayerModes.ADVERTISE) {
                    wrapper.preview.visible = false
                }
            }

            wrapper.setRateVisibility(bottomSheetVisible)
        }

        // Example: CONTENT, not minimized, rate prompt off, controlsVisible true and
        // bottomSheetEnabled false give a hidden bottom sheet. The loop above then hides rate, and
        // this call shows it again; with the rate prompt on, it stays hidden.
        applyRateVisibility(playerControlsVisible && !rateVisible && (controlsVisible || bottomSheetVisible))

        // Every container follows the bottom sheet first, and the landscape one is then rechecked
        // against its controls.
        setProgressContainerVisibility(bottomSheetVisible)
        updateProgressVisibility()
    }

    /**
     * The parameter is the rate prompt flag. The sound button shows only when sound is muted and
     * no prompt is up. With a prompt, each wrapper's bottom sheet and the controls' buttons, title
     * plate, subtitle, time and shadow are hidden.
     */
    protected open fun hideOverlays(visible: Boolean) {
        playerWrappers.forEach { wrapper ->
            wrapper.soundButton.visible = soundMuted && !visible

            if (visible) {
                wrapper.setBottomSheetVisibility(false)
            }
        }

        if (visible) {
            playerControls.forEach { control ->
                control.controls.visible = false
                control.titlePlate?.visible = false
                control.subtitle?.visible = false
                control.setTimeVisibility(false)
                control.shadow?.visible = false
            }
        }
    }

    /**
     * Positive seconds animate the right rewind control, and zero or negative the left one, with
     * the value passed unchanged: 10 animates rewindRight with 10, and -10 animates rewindLeft
     * with -10.
     */
    fun setSeekAmount(seconds: Int) {
        playerControls.forEach { control ->
            (if (seconds > 0) control.rewindRight else control.rewindLeft)?.animateCircle(seconds)
        }
    }

    /**
     * Position and duration are in milliseconds, as setPlaylistItem passes them. The controls show
     * the remaining time with a minus sign; for example, position 30000 and duration 600000 format
     * 570000. The portrait wrapper gets short formats and the landscape wrapper long ones.
     */
    fun updateTime(position: Long, duration: Long) {
        val timeValue = "-" + PlaylistItem.formatShort(duration - position)
        playerControls.forEach { control ->
            control.setTimeValue(timeValue)
        }
        playerWrappers.forEach { wrapper ->
            wrapper.progress?.setDuration(duration)
            wrapper.progress?.setPosition(position)
        }
        portraitWrapper?.let {
            it.setTimes(
                currentTime = PlaylistItem.formatShort(position),
                totalTime = PlaylistItem.formatShort(duration)
            )
        }
        landscapeWrapper.setTimes(
            currentTime = PlaylistItem.formatLong(position),
            totalTime = PlaylistItem.formatLong(duration)
        )
    }

    /**
     * Only one delegate is kept, and a new call replaces it. It is invoked only while the listener
     * is registered.
     */
    fun setSeekListener(listener: TimeBar.OnScrubListener) {
        progressListener.setListener(listener)
    }

    fun setWaveform(waveform: AdPositionInfo?) {
        // A null waveform becomes an empty array, which clears the ad markers from every time bar.
        val adGroupTimesSeconds = waveform?.timesInSeconds ?: FloatArray(0)

        playerWrappers.forEach { wrapper ->
            wrapper.progress?.setAdGroupTimesSec(adGroupTimesSeconds)
        }
    }

    /**
     * The duration comes from the bar being scrubbed, and the playlist item may be null.
     */
    protected fun updatePreview(position: Long, bar: TimeBarWidget) {
        playerWrappers.forEach { wrapper ->
            wrapper.preview.updateProgress(getPlaylistItem(), position, bar.duration)
        }
    }

    protected fun updateDiscommend(animate: Boolean, canDiscommend: Boolean) {
        // Does nothing until a playlist item is set.
        if (getPlaylistItem() == null) {
            return
        }

        playerControls.forEach { control ->
            control.setDiscommendValue(canDiscommend)
            if (animate) {
                // When animating, each controls view gets its own 200 ms bounds transition.
                TransitionManager.beginDelayedTransition(control, createTransition())
            }
        }
    }

    protected open fun setAdControls(visible: Boolean) {
        playerWrappers.forEach { wrapper ->
            wrapper.setAdControlsAvailability(visible)
        }
    }

    protected open fun applyAdvertiseInfo(adInfo: AdControlInfo?) {
        // The optional portrait wrapper gets false as the second argument, while the landscape
        // wrapper always gets the info with true.
        portraitWrapper?.setAdvertiseInfo(adInfo, false)
        landscapeWrapper.setAdvertiseInfo(adInfo, true)
    }

    protected open fun setAgeRestrictionVisibility(ageRestrictionVisibility: AgeRestrictionVisibility) {
        // Shows the current item's cached title, or null when there is no item, with the same
        // visibility on every wrapper.
        playerWrappers.forEach { wrapper ->
            wrapper.ageRestrictionHolder.showRestriction(
                getPlaylistItem()?.getCachedTitle(),
                ageRestrictionVisibility
            )
        }
    }
}
