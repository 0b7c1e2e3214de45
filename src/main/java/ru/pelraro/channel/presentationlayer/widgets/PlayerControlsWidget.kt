/*
 * A player-controls panel built on RelativeLayout. It looks up its child views by id on first use,
 * offers setters that swap icons and captions and show or hide views, and turns taps on the shadow
 * overlay into view ids sent to clickDispatcher.onProgress. onFinishInflate installs the tap
 * listener and registers the layout's time view, so it must run before taps or time updates can
 * take effect. Subclasses may override which bookmark and block resources are chosen.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.DrawableResources
import ru.pelraro.channel.presentationlayer.StringResources
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.holders.AdvertiseCountdownHolder

open class PlayerControlsWidget(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * Receives the id chosen for each tap; while null, taps are dropped.
     */
    var clickDispatcher: ProgressListener? = null

    /**
     * A LinkedHashSet keeps insertion order and ignores a view added twice, so each TextView is
     * written once per update.
     */
    val times: MutableSet<TextView> = LinkedHashSet()

    fun addTime(time: TextView?) {
        if (time != null)
            times.add(time)
    }

    /**
     * These lookups assert non-null, so a layout missing the id throws on first access. The other
     * lookups may yield null, which the setters guard with ?. or null checks.
     */
    val shadow by lazy { findViewById<DoubleTapWidget>(ViewIds.shadow)!! }
    val controls by lazy { findViewById<View>(ViewIds.controls)!! }

    val titlePlate by lazy { findViewById<View>(ViewIds.title_plate) }
    val title by lazy { findViewById<TextView>(ViewIds.title) }
    val subtitle by lazy { findViewById<TextView>(ViewIds.subtitle) }
    val time by lazy { findViewById<TextView>(ViewIds.time) }

    val play by lazy { findViewById<ImageView>(ViewIds.play) }
    val pause by lazy { findViewById<ImageView>(ViewIds.pause) }
    val skipNext by lazy { findViewById<CircledTextWidget>(ViewIds.skip_next) }
    val skipPrevious by lazy { findViewById<CircledTextWidget>(ViewIds.skip_previous) }
    val rewindLeft by lazy { findViewById<CircledTextWidget>(ViewIds.rewind_left)!! }
    val rewindRight by lazy { findViewById<CircledTextWidget>(ViewIds.rewind_right)!! }

    val fullscreenEnter by lazy { findViewById<ImageView>(ViewIds.fullscreen_enter) }
    val fullscreenExit by lazy { findViewById<ImageView>(ViewIds.fullscreen_exit) }

    val tune by lazy { findViewById<ImageView>(ViewIds.tune) }
    val block by lazy { findViewById<ImageView>(ViewIds.block) }
    val blockText by lazy { findViewById<TextView>(ViewIds.block_text) }
    val bookmark by lazy { findViewById<ImageView>(ViewIds.bookmark) }
    val share by lazy { findViewById<View>(ViewIds.share) }

    protected open fun getBookmarkIconRes(isBookmarked: Boolean) =
            if (isBookmarked) DrawableResources.img_bookmark_filled else DrawableResources.img_bookmark_empty

    protected open fun getBlockIconRes(canDiscommend: Boolean) =
            if (canDiscommend) DrawableResources.img_block_thin else DrawableResources.img_unblock_thin

    protected open fun getBlockCaptionRes(canDiscommend: Boolean) =
            if (canDiscommend) StringResources.caption_video_block else StringResources.caption_video_unblock

    /**
     * The setter calls setTitleVisibility(field), and the new value is also the availability, so
     * true shows the plate at once and false hides it.
     */
    var titleAvailability = true
        set(value){
            field = value
            setTitleVisibility(field)
        }

    val advertiseCountdownHolder by lazy { AdvertiseCountdownHolder(this) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reading shadow here forces its lookup, so a missing shadow view fails during inflation.
        shadow.listener = TapListener()

        // Registers the layout's own time view, so setTimeValue and setTimeVisibility reach it
        // along with views added by addTime.
        if (time != null) addTime(time)
    }

    fun setBookmarkValue(isBookmarked: Boolean) {
        bookmark?.setImageResource(getBookmarkIconRes(isBookmarked))
    }

    fun setDiscommendValue(canDiscommend: Boolean) {
        block?.setImageResource(getBlockIconRes(canDiscommend))
        blockText?.setText(getBlockCaptionRes(canDiscommend))
    }

    fun setPlayState(isPlaying: Boolean) {
        ViewUtils.setVisible(play, !isPlaying)
        ViewUtils.setVisible(pause, isPlaying)
    }

    fun setSubtitle(text: CharSequence?) {
        // Visibility follows the text now in the view, so null or empty text hides the subtitle.
        with(subtitle) { if (this != null) {
            setText(text)
            ViewUtils.setVisible(this, length() > 0)
        }}
    }

    fun setTimeValue(value: CharSequence) {
        for (t in times) t.setText(value)
    }

    fun setTimeVisibility(visible: Boolean) {
        for (t in times) ViewUtils.setVisible(t, visible)
    }

    fun setTitleVisibility(visible: Boolean) {
        // The plate shows only if both flags are true, e.g. visible true with titleAvailability
        // false keeps it hidden.
        ViewUtils.setVisible(titlePlate, visible && titleAvailability)
    }

    inner class TapListener : DoubleTapWidget.DoubleTapListener {
        // A double tap on the left half rewinds back, on the right half forward
        override fun onDoubleTap(widget: DoubleTapWidget, x: Float, y: Float) {
            // width / 2 is integer division: on a 1001 px wide widget half is 500, so x = 499.9
            // picks rewindLeft and x = 500 picks rewindRight.
            val id = if (x < widget.width / 2) rewindLeft.id else rewindRight.id
            clickDispatcher?.onProgress(id)
        }

        // A single tap is dispatched as a click on the controls when they are shown, else on the shadow
        override fun onSingleTapConfirmed(widget: DoubleTapWidget, x: Float, y: Float) {
            // The id sent is the ViewIds constant, not the id of the tapped view.
            val id = if (controls.visibility == View.VISIBLE) ViewIds.controls else ViewIds.shadow
            clickDispatcher?.onProgress(id)
        }
    }
}
