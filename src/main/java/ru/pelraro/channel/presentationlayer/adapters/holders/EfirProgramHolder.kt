/*
 * Binds one TV program to a list row and keeps the row in step with a channel's playback state.
 * bind() fills the title and picture, then runs applyChannelInfo(). That method shifts the
 * program's start and stop times, recomputes selected from isLive, and refreshes the background,
 * progress bar and timing label in turn. The same method runs again each time an observed LiveData
 * posts a SmotriChannelInfo through the one TimeObserver. The bound Program's timestamps are
 * changed in place, so anything else holding that object sees the shift.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.makeramen.roundedimageview.RoundedImageView
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.EfirChannel.Program
import ru.pelraro.channel.objects.SmotriChannelInfo
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper
import ru.pelraro.channel.presentationlayer.widgets.VideoItemImageWidget
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class EfirProgramHolder(view: View, protected val listener: ProgramClickListener) : ItemViewHolder<Program>(
    view
) {
    protected val itemContent: View by lazy { findView(R.id.item) }
    protected val mTitle: TextView by lazy {
        findView(
            R.id.title
        ) as TextView
    }
    protected val mTiming: TextView by lazy {
        findView(
            R.id.timing
        ) as TextView
    }
    protected val preview: VideoItemImageWidget by lazy {
        findView(
            R.id.preview
        ) as VideoItemImageWidget
    }
    protected val imagePreview: RoundedImageView by lazy {
        findView(
            R.id.image_preview
        ) as RoundedImageView
    }
    protected val videoProgress: ProgressBar by lazy {
        findView(
            R.id.video_progress
        ) as ProgressBar
    }
    private val timeFormatter: TimeAdapter = TimeAdapter.getInstance(context())
    protected val imageSetter: ImageSetter by lazy { ImageSetter.from(context()) }
    protected val timeObserver: TimeObserver by lazy { TimeObserver() }
    /**
     * Starts at -1 so the first updateBackground() always differs from it and sets a background.
     */
    private var backgroundRes = -1
    private var observing = false

    interface ProgramClickListener {
        fun onProgramClick(program: Program)
    }

    init {
        // The tap reads data when it happens, so it reports whichever program was bound last; a
        // tap before any bind() meets a null data and the !! throws.
        itemContent.setOnClickListener { listener.onProgramClick(data!!) }
        OutlineClipper.clipBottomRadius(videoProgress, 26f)
    }

    override fun bind(o: Any?) {
        super.bind(o)

        data?.run {
            mTitle.text = this.name

            // This value is provisional: applyChannelInfo() below sets selected again after it has
            // moved the time window.
            this.selected = this.isLive

            when {
                this.playlistItem == null -> {
                    setVisible(preview, false)
                    setVisible(imagePreview, true)
                    imageSetter.loadImage(this.previewUrl, imagePreview)
                }
                this.playlistItem != null -> {
                    setVisible(preview, true)
                    setVisible(imagePreview, false)
                    preview.setPlaylistItem(this.playlistItem)
                }
                else -> {
                    setVisible(preview, false)
                    setVisible(imagePreview, false)
                }
            }
            // The order matters: applyChannelInfo() moves startTs before the last updateTiming()
            // formats it.
            updateBackground()
            applyChannelInfo()
            updateTiming()
        }
    }

    protected fun updateBackground() {
        data?.run {
            val background = when(this.selected) {
                true -> R.drawable.bg_rounded_8_tv_programm_selected
                false -> R.drawable.bg_rounded_8_tv_programm
            }
            // For example, rebinding a live program twice gives the selected drawable both times,
            // so only the first call reaches setBackgroundResource.
            if (backgroundRes != background) {
                itemContent.setBackgroundResource(background)
                backgroundRes = background
            }
        }
    }

    protected fun updateTiming() {
        data?.run {
            // Non-live programs show startTs as a clock time, so this has to run after any shift
            // of startTs.
            mTiming.text = when(this.isLive) {
                true -> context().getString(R.string.program_playing)
                false -> timeFormatter.formatClock(startTs)
            }
        }
    }

    /**
     * Only programs flagged bySmotri are moved. Each call adds progressOffset to both timestamps
     * again, so applying one info twice shifts twice: startTs 1000 with offset 60 becomes 1060,
     * then 1120.
     */
    protected fun applyChannelInfo(info: SmotriChannelInfo = SmotriChannelInfo(true)) {
        data?.run {
            if (this.bySmotri) {
                if (info.progressOffset != 0L) {
                    this.startTs += info.progressOffset
                    this.stopTs += info.progressOffset
                }
                // Not playing: move the program's time window forward
                if (!info.isPlaying) {
                    this.startTs += Program.ProgramFactory.pausedShift()
                    this.stopTs += Program.ProgramFactory.pausedShift()
                    updateTiming()
                }
            }
            this.selected = this.isLive
            updateBackground()

            // Only the live program shows a progress bar. updateTiming() swaps its clock for the
            // "playing" label, and back once the program is no longer live.
            setVisible(videoProgress, this.selected)
            if (this.selected) {
                // The progress is written only while the bar is visible; a hidden bar keeps its
                // last value until the program is live again.
                videoProgress.progress = this.progressPercent
            }
            updateTiming()
        }


    }

    /**
     * observeForever is not tied to a lifecycle. Each observe() needs a matching unobserve(), or
     * the LiveData keeps this holder referenced. Both use the same timeObserver, so removal finds
     * it. The value the LiveData already holds, which observeForever hands straight back, has moved
     * the program when it was posted, so it is not applied again.
     */
    fun observe(updateTask: MutableLiveData<SmotriChannelInfo>) {
        observing = true
        updateTask.observeForever(timeObserver)
        observing = false
    }

    fun unobserve(updateTask: MutableLiveData<SmotriChannelInfo>) {
        updateTask.removeObserver(timeObserver)
    }

    companion object factory

    /**
     * It is an inner class, so it reads the holder's observing flag and applies each change to
     * whatever Program is bound when the change arrives.
     */
    inner class TimeObserver : Observer<SmotriChannelInfo> {

        override fun onChanged(t: SmotriChannelInfo) {
            if (!observing) applyChannelInfo(t)
        }
    }
}
