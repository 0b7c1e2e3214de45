/*
 * A player frame that holds the video surface, poster image, rating widget, ad timer, skip button
 * and time labels, finding each child by id only when it is first used. Callers attach the player
 * view with attachPlayer and then push state through the setters. setAdvertiseInfo either hides
 * the ad holder and brings the title back, or shows the call to action and, when the ad has a
 * duration, a progress timer. If the layout has a bottom sheet, sliding it tints its cover and
 * fades the progress container. The non-null lookups can only be read once inflation has added
 * those children.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout

import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.AppColors
import ru.pelraro.channel.presentationlayer.DimenRes2
import ru.pelraro.channel.presentationlayer.StringResources
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.extensions.bindImage
import ru.pelraro.channel.presentationlayer.widgets.holders.AdvertiseTimerHolder
import ru.pelraro.channel.presentationlayer.widgets.holders.AgeRestrictionHolder
import ru.pelraro.channel.presentationlayer.widgets.outline.clipTopRadius
import ru.pelraro.channel.presentationlayer.widgets.rate.FrameRateWidget
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget

class PlayerWrapperWidget(context: Context, set: AttributeSet?) : RelativeLayout(context, set) {
    /**
     * Lookups ending in !! throw if the id is not in the inflated layout, while the nullable ones
     * below (bottom sheet, cover, time labels) allow layouts without those views.
     */
    protected val mPlayerWrapper : ViewGroup by lazy { findViewById<ViewGroup>(ViewIds.player_wrapper)!! }
    protected val mImage : ImageView by lazy { findViewById<ImageView>(ViewIds.image)!! }
    protected val mImageSetter : ImageSetter by lazy { ImageSetter.from(context) }

    protected val rateContainer : FrameRateWidget by lazy { findViewById<FrameRateWidget>(ViewIds.rate_container)!! }
    protected val bottomSheetCover : View? by lazy { findViewById(ViewIds.bottom_sheet_cover) }
    protected val bottomSheet : View? by lazy { findViewById(ViewIds.bottom_sheet) }

    val playerControls : PlayerControlsWidget by lazy { findViewById<PlayerControlsWidget>(ViewIds.player_controls)!! }
    val progressContainer by lazy { findViewById<ViewGroup>(ViewIds.progress_bar_container)!! }
    val progress : DefaultTimeBar by lazy { findViewById<DefaultTimeBar>(ViewIds.progress)!! }
    val message : TextInputLayout by lazy { findViewById<TextInputLayout>(ViewIds.message)!! }
    val preview : PreviewWidget by lazy { findViewById<PreviewWidget>(ViewIds.preview)!! }
    val currentTimeTextView : TextView? by lazy { findViewById<TextView>(ViewIds.current_time) }
    val totalTimeTextView : TextView? by lazy { findViewById<TextView>(ViewIds.total_time) }

    /**
     * The holders get this widget and are built on first access, so they find their own views only
     * when an ad call first reaches them.
     */
    val advertiseHolder by lazy { AdvertiseTimerHolder(this) }
    val ageRestrictionHolder by lazy { AgeRestrictionHolder(this) }
    val soundButton : View by lazy {
        findViewById<View>(ViewIds.sound_control)!!
    }
    val skipUselessContent by lazy {
        findViewById<TextView>(ViewIds.skip_useless_content)!!
    }


    fun addRateListener(listener : FrameRateWidget.RateListener) {
        rateContainer.addListener(listener)
    }

    fun removeRateListener(listener : FrameRateWidget.RateListener) {
        rateContainer.removeListener(listener)
    }

    /**
     * Children exist only from this point, so the first read of bottomSheet happens here, and its
     * callback is registered once for each inflation.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ViewGroup?>(ViewIds.wrapper)?.let {
            it.clipTopRadius(it.context.resources.getDimension(DimenRes2.player_landscape_radius))
        }

        bottomSheet?.let {
            BottomSheetBehavior.from(it).addBottomSheetCallback(BottomSheetListener())
        }
    }

    fun setAdControlsAvailability(isVisible : Boolean) {
        advertiseHolder.setAdvertiseControlsVisible(isVisible)
    }

    fun setBottomSheetVisibility(visible : Boolean) {
        bottomSheetCover?.let { it.setVisible(visible) }
    }

    fun setClickDispatcher(dispatcher : ProgressListener?) {
        playerControls.clickDispatcher = dispatcher
    }

    fun setRateState(state : RateWidget.RateState) {
        rateContainer.setState(state)
    }

    fun setRateVisibility(visible : Boolean) {
        rateContainer.setVisible(visible)
    }

    fun hideAdvertiseCountdown() {
        playerControls.advertiseCountdownHolder.setVisible(false)
    }

    /**
     * Hides the controls' title while the ad timer is shown, and restoreTitle turns it back on.
     */
    fun showAdvertiseTimer(
        currentPercent : Float,
        text : String,
        messageId : Int,
    ) {
        with(playerControls) {
            titleAvailability = false
        }
        advertiseHolder.showProgress(currentPercent,
                                     text,
                                     messageId)
    }

    fun updateAdvertiseCountdown(
        currentPercent : Float,
        text : String,
        messageId : Int,
    ) {
        playerControls.advertiseCountdownHolder
            .showProgress(currentPercent,
                          text,
                          messageId)
    }

    /**
     * For example, duration 30 and timeLeft 12 give percent (30 - 12) / 30 = 0.6 and the text
     * "12". A duration of zero or less skips the division and only restores the title, but the
     * call to action is still shown.
     */
    fun setAdvertiseInfo(info : AdControlInfo?, isFullscreen : Boolean) {
        if (info == null) {
            advertiseHolder.hide()
            restoreTitle()
        } else {
            advertiseHolder.showCta(info.ctaText,
                                    info.canSkip)

            if (info.duration > 0) {
                val percent = (info.duration - info.timeLeft).div(info.duration)
                val currentTimeString = info.timeLeft.toInt().toString()
                showAdvertiseTimer(
                    percent,
                    currentTimeString,
                    if (isFullscreen) StringResources.advertise_timer_message_landscape
                    else StringResources.advertise_timer_message_portrait
                )
            } else restoreTitle()
        }
    }

    /**
     * Runs when there is no ad info or the ad has no positive duration, and it also hides the ad
     * timer.
     */
    fun restoreTitle() {
        with(playerControls) {
            titleAvailability = true
        }
        advertiseHolder.setTimerVisible(false)
    }

    fun setTimes(currentTime : String, totalTime : String) {
        currentTimeTextView?.text = currentTime
        totalTimeTextView?.text = totalTime
    }

    fun attachPlayer(player : View) {
        player.moveToParent(mPlayerWrapper)
    }

    /**
     * A null item clears the poster, so the previous video's image does not stay on screen.
     */
    fun setVideo(item : PlaylistItem?) {
        if (item == null) mImage.setImageDrawable(null)
        else mImage.bindImage(item.posterOrPreview) { mImageSetter.loadImage(it, mImage) }
    }


    /**
     * The button shows only when a skip time exists and the progress container is not visible.
     * While the progress bar is showing, the button stays hidden even though its text is still
     * updated, and a null time clears the text.
     */
    fun setSkipContent(skipTime : String?) {
        val visible = skipTime != null && progressContainer.visibility != View.VISIBLE

        skipUselessContent.setVisible(visible)
        skipUselessContent.text = skipTime
    }

    /**
     * An inner class, so it reads the outer widget's context, progressContainer and
     * bottomSheetCover.
     */
    protected inner class BottomSheetListener : BottomSheetBehavior.BottomSheetCallback() {

        private val blackColor =
            ContextCompat.getColor(context, AppColors.black)

        /**
         * Slide ratio 0..1 maps to alpha 0..100 out of 255. Ratio 0.5 gives alpha 50, so even a
         * fully open sheet leaves the scrim partly see-through.
         */
        protected fun computeScrimColor(ratio : Float) =
            Color.argb((ratio * 100).toInt(),
                       Color.red(blackColor),
                       Color.green(blackColor),
                       Color.blue(blackColor))

        /**
         * Ratio here is already inverted by onSlide. Only an exact 0 marks the container
         * invisible, and any small positive value keeps it shown but faint.
         */
        protected fun updateProgressAlpha(ratio : Float) {
            progressContainer?.let {
                it.alpha = ratio
                it.setInvisible(ratio == 0f)
            }
        }

        override fun onStateChanged(bottomSheet : View, newState : Int) {}

        /**
         * At ratio 1 (fully open) the progress container fades to alpha 0 and the scrim reaches
         * alpha 100. At ratio 0 the progress container is fully opaque and the scrim is
         * transparent.
         */
        override fun onSlide(bottomSheet : View, ratio : Float) {
            updateProgressAlpha(1 - ratio)
            bottomSheetCover?.setBackgroundColor(computeScrimColor(ratio))
        }
    }
}
