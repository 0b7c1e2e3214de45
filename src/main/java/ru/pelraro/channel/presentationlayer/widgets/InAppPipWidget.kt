/*
 * Shows a small picture-in-picture card that hosts a PlayerLayout inside its wrapper view, with a
 * preview image, play/pause, skip and progress controls. attachPlayer moves a PlayerLayout into
 * the wrapper. The wrapper's hierarchy listener then records it in mPlayer and notifies the
 * listener, which is also notified as soon as it is assigned. setVideo resets or derives a
 * progress scale that updateProgress later applies. onFinishInflate must have run before the views
 * are used, because it sets up clipping, the progress maximum and the click forwarding.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.getImageAt
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.R
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper

class InAppPipWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    interface InAppPipListener {
        fun onWidgetReady(widget: InAppPipWidget)
    }

    /**
     * Assigning a listener calls onWidgetReady right away, so the caller can read the current
     * state, such as hasPlayer, without waiting for a child change.
     */
    var listener: InAppPipListener? = null
        set(listener) {
            field = listener
            listener?.onWidgetReady(this)
        }

    //region Containers
    protected val mContainer by lazy { findViewById<ViewGroup>(R.id.container)!! }
    protected val mWrapper by lazy { findViewById<ViewGroup>(R.id.wrapper)!! }
    protected val mDispatcher by lazy { findViewById<View>(R.id.dispatcher)!! }
    //endregion

    //region Utils
    protected val mImageSetter by lazy { ImageSetter.from(context)  }
    protected val mImageWidth by lazy { resources.getDimension(R.dimen.player_in_app_pip_container_width).toInt()  }
    //endregion

    //region Views
    val image by LazyFactory.createLazy { findViewById<ImageView>(R.id.image)!! }
    val play by LazyFactory.createLazy { findViewById<View>(R.id.play)!! }
    val pause by LazyFactory.createLazy { findViewById<View>(R.id.pause)!! }
    val next by LazyFactory.createLazy { findViewById<View>(R.id.skip_next)!! }
    val progress by LazyFactory.createLazy { findViewById(R.id.progress_bar) as ProgressBar? }
    val ageRestriction by LazyFactory.createLazy { findViewById<TextView>(R.id.age_restriction) }
    //endregion

    //region Values
    protected var mPlayer: PlayerLayout? = null
    protected var mProgressMultiplier = 0f
    protected var mVisibleValue = false
    //endregion

    //region Player methods

    fun attachPlayer(layout: PlayerLayout?) {
        // Returns early when the layout is already a child of the wrapper, so no move is
        // attempted.
        if (layout?.parent == mWrapper)
            return

        layout.moveToParent(mWrapper)
    }

    /**
     * True only between a PlayerLayout being added to the wrapper and being removed from it, as
     * tracked by HierarchyListener.
     */
    fun hasPlayer(): Boolean = mPlayer != null

    //endregion

    fun updateProgress(total: Long) {
        // The scale stays zero until setVideo gets a video, so progress updates before then are
        // ignored.
        if (mProgressMultiplier > 0)
            progress?.progress = (mProgressMultiplier * total).toInt()
    }

    fun setNextEnabled(enabled: Boolean) {
        val child = next
        child.isEnabled = enabled
        child.alpha = if (enabled) 1f else 0.5f
    }

    fun setPlay(playing: Boolean) {
        play.setVisible(!playing)
        pause.setVisible(playing)
    }

    fun setVideo(video: PlaylistItem?) {
        if (video == null) {
            mProgressMultiplier = 0f
            progress?.progress = 0
            image.setImageDrawable(null)
        } else {
            // Scales positions onto the bar's 0..100000 range: with a duration of 200000 the
            // multiplier is 0.5, and a start of 100 seconds (100000 ms) gives progress 50000.
            mProgressMultiplier = 100000f / video.metadata.duration.toFloat()
            updateProgress(TimeUnit.SECONDS.toMillis(video.metadata.startVideo))
            mImageSetter.loadImage(video.content.preview.getImageAt(mImageWidth), image)
        }
    }

    /**
     * Any throwable from the base invalidation is logged remotely instead of propagating to the
     * caller.
     */
    override fun invalidate() {
        try {
            super.invalidate()
        } catch (e: Throwable) {
            RemoteLogHolder.logError("InAppPipWidget", e)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        OutlineClipper.clipRadius(this, resources.getDimension(R.dimen.player_in_app_pip_radius))
        OutlineClipper.clipRadius(mContainer, resources.getDimension(R.dimen.player_in_app_pip_container_radius))
        mWrapper.setOnHierarchyChangeListener(HierarchyListener())
        mVisibleValue = visibility == View.VISIBLE
        progress?.max = 100000
        // Taps on the dispatcher view are forwarded as a click on the whole widget, so the
        // widget's own click listener handles them.
        mDispatcher.setOnClickListener { it: View -> this@InAppPipWidget.callOnClick() }
    }

    /**
     * Only PlayerLayout children change mPlayer, and each such addition or removal also notifies
     * the listener.
     */
    inner class HierarchyListener : OnHierarchyChangeListener {

        override fun onChildViewAdded(parent: View, child: View) {
            val layout = child as? PlayerLayout ?: return
            mPlayer = layout
            listener?.onWidgetReady(this@InAppPipWidget)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            val layout = child as? PlayerLayout ?: return
            mPlayer = null
            listener?.onWidgetReady(this@InAppPipWidget)
        }

    }

    companion object

}
