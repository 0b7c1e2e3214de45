/*
 * Base class for player screens that wires the view model's LiveData streams into a
 * PlayerWidgetsBinder, routes control clicks to ad, video and rewind handlers, and hides the
 * controls after a delay. The binder is created in onViewCreated before the observers that push
 * into it are registered, and its progress listener is unregistered in onDestroyView. Dislike
 * changes run through the countdown dialog or go straight to toggleDislike. A DiscommendObserver
 * then follows the load result until it settles.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import kotlin.reflect.KClass
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.features.video.R
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.ads.AdControlInfo
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.Progress
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.dialogs.OpenDiscommendVideoDialog
import ru.pelraro.channel.presentationlayer.fragments.binders.PlayerWidgetsBinder
import ru.pelraro.channel.presentationlayer.models.PlayerViewModel
import ru.pelraro.channel.presentationlayer.widgets.ProgressListener

@Suppress("TooManyFunctions")
abstract class AbstractPlayerFragment<VM : PlayerViewModel>(clazz: KClass<VM>, screen: Screens
): BaseFragment<VM>(clazz, screen), PlayerViewModel.PlayerCallbacks,
        OpenDiscommendVideoDialog.IListener {

    /**
     * One shared instance, so removeCallbacks cancels exactly the runnable that postDelayed
     * queued.
     */
    private val hideControlsTask = HideControlsTask()

    /**
     * Forwards each id it receives as progress to onControlClick, so widgets can report clicks
     * through the ProgressListener interface.
     */
    protected val controlClickListener = ControlClickHandler()

    /**
     * Set in onViewCreated; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var controlBinder: PlayerWidgetsBinder

    abstract fun createControlBinder(): PlayerWidgetsBinder

    abstract val isFullscreen: Boolean

    abstract fun setFullscreen(full: Boolean)

    /**
     * By default, auto-hide is allowed only when the passed flag is true.
     */
    protected open fun shouldAutoHide(focusedOnList: Boolean) = focusedOnList

    open fun setAdvertiseCountdown(progress: Progress) = Unit

    override fun onStart() {
        super.onStart()
        viewModel.bindSource(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built before super.onViewCreated so the binder exists before base setup runs and before
        // any observer below can push into it.
        controlBinder = createControlBinder()
        super.onViewCreated(view, savedInstanceState)
        controlBinder.registerProgressListener()
        viewModel.adUrl.observe(viewLifecycleOwner, Observer(controlBinder::setWaveform))
        viewModel.progress.observe(viewLifecycleOwner, Observer {
            // Duration is read from the player at each emission, not carried in the progress
            // value.
            controlBinder.updateTime(it, viewModel.player.duration)
        })
        viewModel.playlist.observe(viewLifecycleOwner, Observer {
            controlBinder.setPlaylistItem(it.getCurrentItem())
        })
        viewModel.volume.observe(viewLifecycleOwner, Observer {
            // The emitted pair's first and second values are passed as the two arguments of
            // onVideoSizeChanged.
            viewModel.onVideoSizeChanged(it.first, it.second)
        })
        viewModel.advertiseCountdownInSeconds.observe(viewLifecycleOwner, Observer(::setAdvertiseCountdown))
        viewModel.adData.observe(viewLifecycleOwner, Observer(::updateAdControls))
        viewModel.playerMode.observe(viewLifecycleOwner, Observer(::updatePlayerMode))
        viewModel.loading.observe(viewLifecycleOwner, Observer(::updateControlsActive))
        viewModel.visible.observe(viewLifecycleOwner, Observer(::updateLastRate))
    }

    override fun onSeekBy(amount: Int) {
        controlBinder.setSeekAmount(amount)
    }

    protected open fun updatePlayerMode(mode: PlayerModes) {
        controlBinder.setPlayerMode(mode)
    }

    protected open fun updateAdControls(ad: AdControlInfo?) {
        controlBinder.setAdInfo(ad)
    }

    protected open fun updateControlsActive(focusedOnList: Boolean) {
        controlBinder.setBottomSheetEnabled(focusedOnList)
        // Cancelling first means each new loading emission restarts the 3333 ms timer instead of
        // queuing extra hides; with no view attached, nothing is scheduled.
        cancelHideControls()
        view?.apply {
            if (shouldAutoHide(focusedOnList)) {
                postDelayed(hideControlsTask, 3333)
            }
        }
    }

    protected open fun updateLastRate(it: Boolean) {
        controlBinder.setControlsVisible(it)
    }

    override fun onPlayingChanged(playing: Boolean) {
        controlBinder.setPlaying(playing)
    }

    override fun onProgress(progress: Long, duration: Long) {
        controlBinder.updateTime(progress, duration)
    }

    override fun onDislikeChanged(item: PlaylistItem, state: Boolean) {
        controlBinder.setDiscommend(state)
    }

    /**
     * A null item from the dialog does nothing; otherwise the dislike is applied as a discommend
     * request.
     */
    override fun onDiscommendResult(dialog: DismissibleDialog, item: PlaylistItem?) {
        item?.let { toggleDislike(it, true) }
    }

    /** A discommend waits out the countdown dialog, which answers through onDiscommendResult. */
    open fun onDiscommendRequested(item: PlaylistItem) {
        findNavController().navigate(R.id.discommend_video_dialog, bundleOf(OpenDiscommendVideoDialog.ARG_DATA to item))
    }

    override fun toggleDislike(item: PlaylistItem, discommendRequest: Boolean) {
        // A null LiveData means nothing is observed. The observer is tied to the fragment's own
        // lifecycle, not to viewLifecycleOwner.
        viewModel.loadPlaylistItem(item, discommendRequest)?.let {
            it.observe(this, DiscommendObserver(it, this, discommendRequest, item))
        }
    }

    /**
     * Short-circuits in order: advertise first, then video, then rewind; the first handler
     * returning true stops the chain.
     */
    open fun onControlClick(id: Int): Boolean =
        handleAdvertiseClick(id) || handleVideoClick(id) || handleRewindClick(id)

    protected fun handleVideoClick(id: Int): Boolean {
        // Declines every id during ads or when the sound state is not NORMAL.
        if (viewModel.playerMode.value == PlayerModes.ADVERTISE || viewModel.soundState.value != SoundState.NORMAL) {
            return false
        }
        when (id) {
            R.id.controls -> {
                // Returns here so the setLoading(true) at the end is skipped.
                viewModel.setLoading(false)
                return true
            }
            // Counts as handled, so it falls through to setLoading(true).
            R.id.shadow -> Unit
            R.id.block -> {
                viewModel.current.value?.let {
                    val discommend = it.metadata.isDisliked
                    // An already disliked item is un-disliked directly. Otherwise the confirmation
                    // dialog opens first.
                    when {
                        discommend -> toggleDislike(it, false)
                        !discommend -> onDiscommendRequested(it)
                    }
                }
            }
            R.id.skip_previous -> viewModel.skipToPrevious()
            R.id.tune -> onTuneClicked()
            R.id.fullscreen_exit -> setFullscreen(false)
            R.id.fullscreen_enter -> setFullscreen(true)
            else -> return false
        }
        // any handled control other than "controls" keeps the panels shown
        viewModel.setLoading(true)
        return true
    }

    open fun onTuneClicked() = Unit

    /**
     * The when yields true for the two rewind ids and null for the rest. A true result also calls
     * hideControls, and the elvis turns null into false.
     */
    open fun handleRewindClick(id: Int): Boolean =
        if (viewModel.soundState.value != SoundState.NORMAL) {
            false
        } else {
            when (id) {
                R.id.rewind_left -> {
                    viewModel.onSeekBack()
                    true
                }
                R.id.rewind_right -> {
                    viewModel.onSeekForward()
                    true
                }
                else -> null
            }.also { if (it == true) {
                hideControls()
            } }
                    ?: false
        }

    fun handleAdvertiseClick(id: Int): Boolean =
        if (viewModel.playerMode.value != PlayerModes.ADVERTISE) {
            false
        } else {
            when (id) {
                R.id.cta_container -> {
                    viewModel.releaseAd()
                    true
                }
                R.id.skip_banner -> {
                    viewModel.skipAd()
                    true
                }
                else -> false
            }
        }

    override fun onDestroyView() {
        // Unregistered before super tears the view down, mirroring registration in onViewCreated.
        controlBinder.unregisterProgressListener()
        super.onDestroyView()
    }

    /**
     * In fullscreen, back only leaves fullscreen and consumes the press.
     */
    override fun handleBackPress() = if (isFullscreen) {
        setFullscreen(false)
        true
    } else {
        super.handleBackPress()
    }

    open inner class HideControlsTask : Runnable {
        override fun run() {
            hideControls()
        }
    }

    fun hideControls() {
        // A null loading value is treated as false. With the default shouldAutoHide, controls are
        // hidden only while loading is true.
        if (shouldAutoHide(viewModel.loading.value == true)) {
            viewModel.setLoading(false)
        }
    }

    protected fun cancelHideControls() {
        view?.run {
            removeCallbacks(hideControlsTask)
        }
    }

    inner class ControlClickHandler: ProgressListener {
        override fun onProgress(i: Int) {
            onControlClick(i)
        }
    }

    companion object

    /**
     * Follows one dislike load until it settles, then reports the outcome to the fragment as
     * toasts and dislike-state updates.
     */
    class DiscommendObserver(
            private val data: LiveData<LoadableWrapper<PlaylistItem>>,
            private val fragment: AbstractPlayerFragment<*>,
            private val discommendRequest: Boolean,
            private val item: PlaylistItem
    ) :
            Observer<LoadableWrapper<PlaylistItem>?> {

        override fun onChanged(t: LoadableWrapper<PlaylistItem>?) {
            val state = t?.state
            // Detaches itself once LoadableWrapper.isIdleOrError holds for the state; other states
            // keep it attached for later emissions.
            if (state != null && LoadableWrapper.isIdleOrError(state)) {
                data.removeObserver(this)
            }
            when (state) {
                LoadableWrapper.States.IDLE -> {
                    // A successful add shows nothing here. A successful removal passes true to
                    // onDislikeChanged, since discommendRequest is false, and shows the
                    // delete-success toast.
                    if (!discommendRequest) {
                        fragment.onDislikeChanged(item, !discommendRequest)
                        fragment.showToastResource(R.string.text_video_discommend_delete_success)
                    }
                }
                LoadableWrapper.States.ERROR -> {
                    // An add failure shows only the add-fail toast. A removal failure first passes
                    // false to onDislikeChanged and then shows the delete-fail toast.
                    fragment.showToastResource(
                            when (discommendRequest) {
                                true -> R.string.text_video_discommend_add_fail
                                else -> {
                                    fragment.onDislikeChanged(item, discommendRequest)
                                    R.string.text_video_discommend_delete_fail
                                }
                            })
                }
                else -> {
                }
            }
        }
    }
}
