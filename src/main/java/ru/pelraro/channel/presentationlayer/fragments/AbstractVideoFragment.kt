/*
 * Base fragment for video screens. onCreateView builds the view holder, picks a tablet or default
 * layout strategy, creates the two binders and wires the horizontal content pager, the refresher
 * and the app bar listener. onViewCreated then observes the view model's playlist, current item,
 * screen state, PiP mode and gallery data, and pushes them into the binders, the pager, the
 * playlist gallery widgets and both player wrappers. Player placement goes through
 * refreshContentHolder to bindPlayerHolder, which picks the pager's current page, a content holder
 * when the app bar is collapsed, or the fragment-level playerWrapper in fullscreen and PiP. Dialog
 * and menu callbacks lead into navigation, rating, bookmarking, sharing and problem-report flows.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.animation.LayoutTransition
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Orientations
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.businesslayer.player.PipState
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryData
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryPage
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.isPlaylistGalleryAllowed
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.model.PlaylistGalleryViewModel
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets.BottomPanelPlaylistGalleryWidget
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets.PlaylistGalleryWidget
import ru.pelraro.channel.features.schedule.objects.ScheduleMore
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.features.schedule.adapters.ScheduleMixedAdapter
import ru.pelraro.channel.features.schedule.presentationlayer.models.ScheduleViewModel
import ru.pelraro.channel.features.schedule.presentationlayer.widgets.SchedulePopup
import ru.pelraro.channel.features.share.presentationlayer.handlers.ShareHandler
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.CategoryList
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.MarkupType
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.Progress
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.objects.video.SeriesSelections
import ru.pelraro.channel.objects.video.VideoQuality
import ru.pelraro.channel.presentationlayer.PlayerFormats
import ru.pelraro.channel.presentationlayer.Sources
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.ChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.ContentAdapter
import ru.pelraro.channel.presentationlayer.adapters.StubPagedAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.ContentPlaceholderHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.dialogs.DescriptionDialog
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.fragments.binders.MainVideoControlBinder
import ru.pelraro.channel.presentationlayer.fragments.binders.PlayerBinder
import ru.pelraro.channel.presentationlayer.fragments.binders.PlayerWidgetsBinder
import ru.pelraro.channel.presentationlayer.fragments.binders.VideoBinder
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.models.AbstractVideoViewModel
import ru.pelraro.channel.presentationlayer.models.AbstractVideoViewModel.ScreenStates
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.PlayerViewModel
import ru.pelraro.channel.presentationlayer.models.SerialViewModel
import ru.pelraro.channel.presentationlayer.widgets.AppbarWidget
import ru.pelraro.channel.presentationlayer.widgets.PagerWidget
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget
import ru.pelraro.channel.presentationlayer.widgets.ShimmerWidget
import ru.pelraro.channel.presentationlayer.widgets.TimeTickReceiver
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLinearLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.misc.ImpressionTracker
import ru.pelraro.channel.presentationlayer.widgets.moveToParent
import ru.pelraro.channel.presentationlayer.widgets.rate.FrameRateWidget
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget
import ru.pelraro.channel.presentationlayer.widgets.setVisible
import ru.pelraro.channel.presentationlayer.widgets.smoothScrollToPositionWithin
import kotlin.reflect.KClass

/**
 * Base class for all video bearing fragments
 * Contains common code for tablet and mobile screens
 */
abstract class AbstractVideoFragment<VM : AbstractVideoViewModel>(clazz: KClass<VM>,
                                                                  screen: Screens = Screens.home) :
        AbstractPlayerFragment<VM>(clazz, screen),
        VideoFragmentListener {

    /**
     * Both binders are created in onCreateView. binders is filled from createBinders only in
     * onViewCreated, so between those two callbacks the list is still uninitialized.
     */
    protected lateinit var videoBinder: VideoBinder
    protected lateinit var videoControlBinder: MainVideoControlBinder
    protected lateinit var binders: List<PlayerBinder>
    /**
     * Holds the holder's inline wrapper and the fragment's playerWrapper. It is assigned in
     * onViewCreated, and onDestroyView walks it to remove the frame-rate listener from each.
     */
    protected lateinit var playerWidgets: List<PlayerWrapperWidget>

    /**
     * Read only by AppBarOffsetListener, which hands it the visible app bar height as both
     * offsets. While it is null that update is skipped. The private setter limits assignment to
     * this class.
     */
    protected var impressionTracker: ImpressionTracker<PlaylistItem>? = null
        private set

    /**
     * Both are assigned in onCreateView, holder first, so an overridden createLayoutStrategy can
     * already reach the holder. Any access before onCreateView throws for an uninitialized
     * lateinit.
     */
    protected lateinit var viewHolder: ViewHolder
    protected lateinit var layoutStrategy: LayoutStrategy

    /**
     * The gallery and schedule models are scoped to this fragment through Koin's viewModel. The
     * channel and serial models below come from sharedViewModel, so they are shared with the host
     * activity's other fragments.
     */
    protected val playlistGalleryViewModel by viewModel<PlaylistGalleryViewModel>()

    protected val scheduleViewModel by viewModel<ScheduleViewModel>()

    protected val channelViewModel by sharedViewModel<ChannelViewModel>()

    protected val serialViewModel by sharedViewModel<SerialViewModel>()

    protected val shareHandler by inject<ShareHandler>()

    private val categoryRegistry by lazyUi { CategoryRegistry.from(requireContext()) }

    /**
     * Mirrors the unwrapped value of viewModel.categoryList; the observer in onViewCreated copies
     * each emission into it.
     */
    protected val categoryLiveData: MutableLiveData<CategoryList> = MutableLiveData()

    /**
     * These listener objects live as long as the fragment instance, so they survive a view being
     * destroyed and recreated.
     */
    protected val appBarListener = AppBarOffsetListener()

    protected val pagerListener = PlaylistPagerListener()

    private val frameRateListener = FrameRateListener()

    /**
     * Registered with the context in onStart and unregistered in onStop.
     */
    protected val pipHelper = TimeTickReceiver()

    /**
     * Created on first access in onCreateView and kept for the fragment's lifetime. onDestroyView
     * detaches it from the pager instead of discarding it. pagerListener receives its stub clicks.
     */
    protected val contentAdapter by lazy {
        ContentAdapter(layoutInflater, pagerListener)
    }

    private val galleryClickListener = object : PlaylistGalleryWidget.ClickListener {
        // A click selects the video only if it is available. A long press opens its external
        // link instead.
        override fun onItemClick(item: PlaylistItem) {
            if (checkAvailable(item)) {
                viewModel.selectVideo(item)
            }
        }

        override fun onItemLongClick(view: View, item: PlaylistItem) {
            item.content.externalLinks.firstOrNull()?.let(::onExternalLinkSelected)
        }

        override fun onRetryClick() {
            playlistGalleryViewModel.refresh()
        }

        override fun onPageClick(item: PlaylistGalleryPage) {
            // The gallery model resolves both the item position and the page index. Both galleries
            // then jump to that page; either may be missing from the layout, hence the safe calls.
            val itemPosition = playlistGalleryViewModel.itemPositionOf(item)
            val pagePosition = playlistGalleryViewModel.indexOfPage(item)
            viewHolderOrThrow().playlistGallery?.selectPage(pagePosition, itemPosition)
            viewHolderOrThrow().landscapePlaylistGalleryWidget?.selectPage(pagePosition, itemPosition)
        }
    }

    /**
     * Attached to the landscape gallery in onViewCreated and removed in onDestroyView. Any state
     * other than collapsed cancels control auto-hide. Collapsing reactivates the controls, which
     * through updateControlsActive also recomputes the gallery state.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
                // keep controls alive
                cancelHideControls()
            } else {
                updateControlsActive(true)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    }

    /**
     * Built lazily with scheduleDetailsListener; each of that listener's actions dismisses it
     * again.
     */
    protected val scheduleDetailsPopupWindow by lazyUi {
        SchedulePopup(requireContext(), scheduleDetailsListener)
    }

    /**
     * Like sends rating 5 and dislike sends 1, the same values ratingOf uses for LIKE and DISLIKE.
     * Add-to-favorites uses the two-argument toggleBookmark only when the account is in a success
     * state; otherwise it opens login.
     */
    protected val scheduleDetailsListener: SchedulePopup.ActionListener = object : SchedulePopup.ActionListener {
        override fun onLike(playlistItem: PlaylistItem) {
            rateItem(playlistItem, 5)
            scheduleDetailsPopupWindow.dismiss()
        }

        override fun onAddToFavorites(playlistItem: PlaylistItem) {
            scheduleDetailsPopupWindow.dismiss()
            val account = viewModel.account.value
            if (account?.isSuccessState == true) {
                toggleBookmark(playlistItem, true)
            } else {
                openLogin(Sources.favourites)
            }
        }

        override fun onItemSelected(playlistItem: PlaylistItem) {
            viewModel.playItem(playlistItem)
            scheduleDetailsPopupWindow.dismiss()
        }

        override fun onDislike(playlistItem: PlaylistItem) {
            rateItem(playlistItem, 1)
            scheduleDetailsPopupWindow.dismiss()
        }

        override fun onItemMenuOpen() = Unit
    }

    /**
     * Delegates to layoutStrategy, which reads viewModel.isFullscreen(). Because layoutStrategy is
     * lateinit, reading this before onCreateView throws.
     */
    override val isFullscreen: Boolean
        get() = layoutStrategy.isFullscreen

    override fun createControlBinder(): PlayerWidgetsBinder = videoControlBinder

    override fun onTuneClicked() {
        // The current fullscreen flag goes into the dialog arguments under "fullscreen_mode", the
        // same key used by the other navigation calls here.
        findNavController().navigate(R.id.video_quality_dialog, bundleOf("fullscreen_mode" to isFullscreen))
    }

    /**
     * Returns the pager's holder at the playlist's current index. It is null when there is no
     * playlist yet or that page is not laid out.
     */
    protected fun findPlaylistViewHolder(): RecyclerView.ViewHolder? {
        return viewModel.playlist.value?.let {
            viewHolderOrThrow().pagerWidget.findViewHolderForAdapterPosition(it.getCurrentIndex())
        }
    }

    protected open fun createViewHolder(view: View): ViewHolder = ViewHolder(view)

    protected open fun getEmptyPlaylistMessage(): String {
        // Joins two captions as "first. second".
        val args = arrayOf(getString(R.string.caption_playlist_empty), getString(R.string.caption_playlist_empty_recommedations_title_hint_home))
        return String.format("%s. %s", *args)
    }

    /**
     * A null item is ignored. The rating request is observed on the fragment's lifecycle, and once
     * the wrapper reports ready every observer this fragment holds on that LiveData is removed.
     */
    open fun rateItem(item: PlaylistItem?, rating: Int) {
        if (item != null) {
            val ratingLiveData = requestRating(item, rating)
            ratingLiveData.observe(this, Observer {
                if (it.isReady()) {
                    ratingLiveData.removeObservers(this)
                }
            })
            // Reads item.metadata as it stands right now, without waiting for the rating request
            // to finish.
            updateRateState(item)

            // a dislike of the current item offers to switch to the next video
            if (rating == 1 && item == viewModel.current.value) {
                val message = getString(R.string.text_next_video_snackbar)
                // The snackbar's duration comes from an integer resource; its button skips to the
                // next video.
                showGlobalSnackbar(message, resources.getInteger(R.integer.next_video_snackbar_duration_millis),
                        R.string.caption_next_video_snackbar_button, View.OnClickListener {
                    viewModel.skipToNext()
                })
            }
        }
    }

    /**
     * Writes the skip caption into both wrappers, and null clears it. The markup, loading and
     * playbackEvents observers are what call this.
     */
    protected fun setPlayerMessage(message: String?) {
        val wrappers = listOf(viewHolderOrThrow().playerWrapper, playerWrapper)
        for (widget in wrappers) {
            widget.setSkipContent(message)
        }
    }

    /**
     * Besides the superclass handling, recomputes whether the landscape gallery sheet should be
     * shown.
     */
    override fun updateControlsActive(active: Boolean) {
        super.updateControlsActive(active)
        updateGalleryState()
    }

    override fun onBookmarkChanged(video: PlaylistItem, bookmarked: Boolean) {
        videoControlBinder.refresh()
    }

    /**
     * Called on phones only (see the last playlist observer). A non-empty playlist does nothing
     * here.
     */
    protected open fun onEmptyPlaylist(empty: Boolean) {
        if (empty) {
            showToastMessage(getEmptyPlaylistMessage())
        }
    }

    /**
     * Called on tablets only. In landscape it toggles the feed_message view; in portrait only
     * visible=true has an effect, showing a toast.
     */
    protected open fun updateFeedMessage(visible: Boolean) {
        if (isLandscape) {
            requireView().findViewById<View>(R.id.feed_message).setVisible(visible)
        } else if (visible) {
            showToastMessage(getEmptyPlaylistMessage())
        }
    }

    protected open fun reloadContent() {
        viewModel.refreshCurrent()
    }

    /**
     * Re-applies the strategy's layout. For DefaultLayoutStrategy this sets fullscreen to match
     * the current landscape flag.
     */
    override fun onOrientationChanged(orientation: Int) {
        layoutStrategy.applyLayout()
    }

    /**
     * The landscape gallery is collapsed on every screen-state change. Normal state hides this
     * fragment's own view in fullscreen and shows the frame-rate view and the activity's player
     * container instead. PiP resets the UI state and minimizes. Any other state, including an
     * unset value, falls through to the reset at the bottom.
     */
    protected fun updateScreenState() {
        viewHolderOrThrow().landscapePlaylistGalleryWidget?.collapse()

        when (viewModel.screenState.value) {
            ScreenStates.normal -> {
                // Outside fullscreen this is the mirror image: fragment view shown, container and
                // frame-rate view hidden, immersive mode off, portrait player mode.
                view?.setVisible(!isFullscreen)
                container.setVisible(isFullscreen)
                setFrameRateVisible(isFullscreen)
                layoutState.apply()

                if (isFullscreen) {
                    enableImmersiveMode()
                    setPlayerMode(PlayerFormats.STATE_LANDSCAPE)
                    return
                }
                disableImmersiveMode()
                setPlayerMode(PlayerFormats.STATE_PORTRAIT)
                return
            }
            // The layout state is reset before apply so nothing from the normal-state layout
            // carries into the minimized player.
            ScreenStates.pip -> {
                enableImmersiveMode()
                val state = layoutState
                state.reset()
                state.apply()
                setPlayerMode(PlayerFormats.STATE_MINIMIZED)
                return
            }
            else -> {
            }
        }
        // Reached for every state other than normal and pip, including a screen state that has not
        // been set yet.
        disableImmersiveMode()
        val state = layoutState
        state.reset()
        state.apply()
    }

    /**
     * Passes the fullscreen flag and the item under "arguments.problem".
     */
    protected fun openProblemsList(playlistItem: PlaylistItem) {
        findNavController().navigate(R.id.problems_list_dialog, bundleOf(
                "fullscreen_mode" to isFullscreen,
                "arguments.problem" to playlistItem
        ))
    }

    /**
     * Returns the lateinit holder, so it throws before onCreateView. Subclasses may override it.
     */
    protected open fun viewHolderOrThrow(): ViewHolder = viewHolder

    fun openActionsMenu(playlistItem: PlaylistItem) {
        val profile = viewModel.profile.value

        // Only a profile that reports isKid gets the kid menu; a null profile gets the regular
        // one.
        val menuRes = when (profile?.isKid == true) {
            true -> R.menu.menu_kid_video
            else -> R.menu.menu_video
        }

        findNavController().navigate(R.id.video_actions_context_dialog, bundleOf(
                "arg_playlist_item" to playlistItem,
                "arg_menu" to menuRes
        ))
    }

    fun updateRateState(item: PlaylistItem?) {
        // One state goes to both wrappers; for example, a stored rating of 2 maps to DISLIKE.
        val rateState = rateStateOf(item)
        for (widget in playerWidgets) {
            widget.setRateState(rateState)
        }
    }

    fun setupTimeBar() {
        // Starting a scrub stops the controls from auto-hiding. Releasing seeks to the position
        // and marks playback as loading. Cancelled scrubs are seeked the same way.
        videoControlBinder.setSeekListener(object : TimeBar.OnScrubListener {
            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                viewModel.seekTo(position)
                viewModel.setLoading(true)
            }

            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                cancelHideControls()
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
            }
        })
    }

    /**
     * Read once in onViewCreated. Subclasses that add binders here get current items, player modes
     * and the rest through the same list.
     */
    protected open fun createBinders(): List<PlayerBinder> {
        return listOf<PlayerBinder>(videoBinder, videoControlBinder)
    }

    /**
     * Tablets get OpenTabletLayoutStrategy; every other device gets DefaultLayoutStrategy.
     */
    protected open fun createLayoutStrategy(): LayoutStrategy {
        return when {
            isTablet -> OpenTabletLayoutStrategy()
            else -> DefaultLayoutStrategy()
        }
    }

    internal fun refreshContentHolder() {
        val holder = when {
            // The pager's current page is used only when inline, the app bar is not collapsed and
            // PiP is not ACTIVE. For example, in fullscreen the fallback (null by default) is
            // passed on, and bindPlayerHolder then attaches the player to playerWrapper.
            !isFullscreen && !appBarListener.collapsed && viewModel.pictureInPictureMode.value != PipState.ACTIVE -> findPlaylistViewHolder()
            else -> fallbackViewHolder()
        }
        bindPlayerHolder(holder)
    }

    // HostFragment hands the activity's clicks on through isOrientationLocked (the argument is the
    // view id).
    override fun isOrientationLocked(menuItemId: Int): Boolean {
        // The ids listed here are consumed and return true. Bookmark and share count as handled
        // even when there is no current item. Any other id returns whatever onControlClick
        // returns.
        when (menuItemId) {
            R.id.bookmark -> viewModel.current.value?.apply(::toggleBookmark)
            R.id.in_app_pip, R.id.pip_up, R.id.in_app_pip_item ->
                expandAppBar()
            R.id.info -> openDescription(viewModel.current.value)
            R.id.search -> findNavController().navigate(R.id.search)
            R.id.share -> viewModel.current.value?.apply(::shareItem)
            // the rest are the player controls' clicks
            else -> return onControlClick(menuItemId)
        }
        return true
    }

    /**
     * Expands the app bar with animation and smooth-scrolls the content recycler back to its first
     * position. The PiP-related ids route here.
     */
    protected open fun expandAppBar() {
        viewHolderOrThrow().appBar.setExpanded(true, true)
        viewHolderOrThrow().recycler.smoothScrollToPositionWithin(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The holder must exist before the strategy and binders are created, because both binders
        // take the holder's inline playerWrapper.
        val view = inflateView(inflater, container, savedInstanceState)
        viewHolder = createViewHolder(view)
        layoutStrategy = createLayoutStrategy()

        // Both binders drive the fragment's inline wrapper and playerWrapper together.
        videoBinder = VideoBinder(view, viewHolderOrThrow().playerWrapper, playerWrapper)
        videoControlBinder = MainVideoControlBinder(view, viewHolderOrThrow().playerWrapper, playerWrapper, controlClickListener)
        // Registered here and unregistered in onDestroyView.
        videoControlBinder.registerProgressListener()

        // playerSection is optional in the layout; when present it gets the navigation elevation.
        viewHolderOrThrow().playerSection?.let { panel ->
            panel.elevation = panel.resources.getDimension(R.dimen.elevation_navigation)
        }

        // configure pager
        val pager = viewHolderOrThrow().pagerWidget
        // Pages are recycled when the pager detaches. Item animations are off so page changes
        // apply without animation. Each finished layout re-places the player into the current page.
        val pagerLayoutManager = ContentLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false, this)
        pagerLayoutManager.recycleChildrenOnDetach = true
        pager.setLayoutManager(pagerLayoutManager)
        pager.setAdapter(contentAdapter)
        pager.setItemAnimator(null)
        pager.setHasFixedSize(true)
        pager.setListener(pagerListener)
        pager.addOnItemTouchListener(pagerListener)

        // configure refresher
        viewHolderOrThrow().refresher?.let { refresher ->
            refresher.setOnChildScrollUpCallback { parent, child -> canChildScrollUp(parent, child!!) }
            // A pull refreshes through onRefreshRequested. Whether the pull may start depends on
            // canChildScrollUp, which also watches the app bar offset.
            refresher.setOnRefreshListener { onRefreshRequested(refresher) }
        }

        // The bar starts expanded, which matches AppBarOffsetListener's initial collapsed=false.
        viewHolderOrThrow().appBar.addOnOffsetChangedListener(appBarListener)
        viewHolderOrThrow().appBar.setExpanded(true)

        return view
    }

    override fun onDestroyView() {
        // Teardown mirrors onCreateView and onViewCreated. The adapter is detached so the pager
        // drops its pages while contentAdapter itself stays with the fragment. The sheet callback
        // is removed after super.onDestroyView through the holder that still references the
        // widget.
        videoControlBinder.unregisterProgressListener()
        viewHolderOrThrow().pagerWidget.setAdapter(null)
        for (widget in playerWidgets) {
            widget.removeRateListener(frameRateListener)
        }
        super.onDestroyView()

        viewHolderOrThrow().landscapePlaylistGalleryWidget?.removeSheetCallback(bottomSheetCallback)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // Leaving PiP while inline hides the frame-rate overlay and re-places the player. Leaving
        // PiP in fullscreen leaves the placement alone.
        if (!isInPictureInPictureMode && !isFullscreen) {
            playerWrapper.setRateVisibility(false)
            refreshContentHolder()
        }
    }

    override fun onStart() {
        // The source is bound before super.onStart. The screen state is re-applied on every start,
        // since it may have changed while the fragment was stopped.
        viewModel.bindSource(this)
        super.onStart()

        updateScreenState()

        pipHelper.register(requireContext())
    }

    override fun onStop() {
        super.onStop()
        // The explicit nullable cast picks the overload of bindSource that takes PlayerCallbacks.
        // Afterwards the player layout is parked in pipWidget, if any, the controls are minimized
        // and the landscape gallery is hidden.
        viewModel.bindSource(null as PlayerViewModel.PlayerCallbacks?)
        pipWidget?.attachPlayer(playerLayout)

        // minimize controls
        videoControlBinder.setMinimized(true)

        // hide additional panels
        viewHolderOrThrow().landscapePlaylistGalleryWidget?.setVisible(false)

        pipHelper.unregister(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the time bar and binders come first, then layoutStrategy.initialize,
        // which may register its own observers, and then the observers below, which feed the
        // binders.
        setupTimeBar()

        binders = createBinders()

        layoutStrategy.initialize()

        // setup contextMenu transitions
        viewHolderOrThrow().contentInfo?.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        viewHolderOrThrow().videoContextMenu?.setOnClickListener {
            viewModel.current.value?.apply(::openActionsMenu)
        }

        viewModel.playlist.observe(viewLifecycleOwner, Observer { playlist ->
            val items = ArrayList<AbstractObject>(playlist.getItems())
            // Works on a copy so the playlist's own items are untouched when the stub is appended.
            Stub.addPlaylistStub(playlist, items, true)

            // The scroll and the rebinding run only after the diff is committed, and then inside
            // post so they happen after the pager has laid out the new list.
            contentAdapter.submitList(items) {
                viewHolderOrThrow().pagerWidget.post {
                    viewHolderOrThrow().pagerWidget.scrollToPosition(playlist.getCurrentIndex())
                    refreshContentHolder()
                }
            }
        })

        // The search icon follows isSearchAvailable; the title hint is hidden for kid profiles.
        viewModel.profile.observe(viewLifecycleOwner, Observer { profile ->
            viewHolderOrThrow().searchView?.setVisible(profile.isSearchAvailable)
            viewHolderOrThrow().titleHintView?.setVisible(!profile.isKid)
        })

        viewModel.categoryList.observe(viewLifecycleOwner, Observer {
            categoryLiveData.value = it.value
        })

        viewModel.current.observe(viewLifecycleOwner, Observer { item ->
            if (item != null) {
                // An open description dialog, if any, is switched to the new item.
                findDialogFragment(DescriptionDialog::class)?.setItem(item)
            }

            // update binders data
            for (binder in binders) {
                // Binders also receive null, so they can clear themselves when no item is current.
                binder.setPlaylistItem(item)
            }

            val isDiscommended = item?.metadata?.isDisliked ?: false
            val isBookmarked = item?.metadata?.isBookmarked ?: false
            // The dislike and bookmark callbacks run only for a non-null item.
            if (item != null) {
                onDislikeChanged(item, !isDiscommended)
                onBookmarkChanged(item, !isBookmarked)
            }
        })

        viewModel.screenState.observe(viewLifecycleOwner, Observer {
            updateScreenState()
        })

        // Assigned here rather than in onCreateView, so onDestroyView needs onViewCreated to have
        // run.
        playerWidgets = listOf(viewHolderOrThrow().playerWrapper, playerWrapper)
        for (widget in playerWidgets) {
            widget.addRateListener(frameRateListener)
        }

        // A second observer on current keeps the frame-rate listener's item in step with the
        // binders.
        viewModel.current.observe(viewLifecycleOwner, Observer(frameRateListener::setCurrentItem))

        viewModel.progress.observe(viewLifecycleOwner, Observer {
            // Progress ticks refresh the control binder only in fullscreen.
            if (isFullscreen) {
                videoControlBinder.refresh()
            }
        })

        viewModel.markup.observe(viewLifecycleOwner, Observer { range ->
            val text = getMarkupCaption(range?.type)
            setPlayerMessage(text)
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // Only a transition into loading clears the message; loading=false leaves it as is.
            if (it) {
                setPlayerMessage(null)
            }
        })

        viewModel.playbackEvents.observe(viewLifecycleOwner, Observer {
            setPlayerMessage(null)
        })

        viewHolderOrThrow().playlistGallery?.setClickListener(galleryClickListener)
        viewHolderOrThrow().landscapePlaylistGalleryWidget?.setClickListener(galleryClickListener)
        viewHolderOrThrow().landscapePlaylistGalleryWidget?.addSheetCallback(bottomSheetCallback)

        // Local to this view's observer, so it starts over at 0 each time the view is recreated.
        // For example, updates where the current item keeps id 42 are skipped; a change to 43
        // refreshes both galleries. While there is no current item, every emission refreshes.
        var lastItemId = 0L
        viewModel.playlist.observe(viewLifecycleOwner, Observer { playlist ->
            val currentItem = playlist.getCurrentItem()
            val showGallery = isPlaylistGalleryAllowed(currentItem)

            // continue only if id was changed
            if (currentItem == null || lastItemId != currentItem.contentId) {
                lastItemId = currentItem?.contentId ?: 0L
                viewHolderOrThrow().playlistGallery?.let { itemsWidget ->
                    itemsWidget.setState(showGallery)
                    itemsWidget.setAvailability(showGallery)
                    itemsWidget.setSelectedPosition(playlistGalleryViewModel.indexOfItem(currentItem))
                }
                viewHolderOrThrow().landscapePlaylistGalleryWidget?.let { panel ->
                    panel.setAvailability(showGallery)
                    panel.setSelectedPosition(playlistGalleryViewModel.indexOfItem(playlist.getCurrentItem()))
                }
                // The gallery model is told the new current item only after the widgets have been
                // updated.
                playlistGalleryViewModel.playItem(playlist.getCurrentItem())
            }
        })

        // Both galleries share one loader stub.
        playlistGalleryViewModel.loaderLiveData.observe(viewLifecycleOwner, Observer { stub ->
            viewHolderOrThrow().playlistGallery?.setLoader(stub)
            viewHolderOrThrow().landscapePlaylistGalleryWidget?.setLoader(stub)
        })

        // Only the landscape sheet gets a title; both galleries get the same pages.
        playlistGalleryViewModel.galleryDataLiveData.observe(viewLifecycleOwner, Observer { data ->
            viewHolderOrThrow().playlistGallery?.apply {
                showPages(data.pages, null)
            }
            viewHolderOrThrow().landscapePlaylistGalleryWidget?.apply {
                setSheetTitle(getGalleryTitle(data))
                showPages(data.pages, null)
            }
        })

        playlistGalleryViewModel.pagedItemsLiveData.observe(viewLifecycleOwner, Observer { items ->
            val currentItem = viewModel.playlist.value?.getCurrentItem()
            val itemPosition = playlistGalleryViewModel.indexOfItem(currentItem)
            // A page index of -1 means the item was not found, and falls back to the first page.
            // For example, an item outside the gallery selects page 0, while itemPosition is
            // passed through unchanged.
            val currentPosition = playlistGalleryViewModel.pageIndexOf(itemPosition).let {
                if (it == -1) 0 else it
            }
            viewHolderOrThrow().playlistGallery?.apply {
                @Suppress("UNCHECKED_CAST")
                submitPages(items as PagedList<AbstractObject>, itemPosition)
                selectPage(currentPosition)
            }
            viewHolderOrThrow().landscapePlaylistGalleryWidget?.apply {
                @Suppress("UNCHECKED_CAST")
                submitPages(items as PagedList<AbstractObject>, itemPosition)
                selectPage(currentPosition)
            }
        })

        // In the base strategy this just reruns updateScreenState.
        viewModel.fullscreenLiveData.observe(viewLifecycleOwner, Observer(layoutStrategy::refreshScreenState))

        viewModel.soundState.observe(viewLifecycleOwner, Observer {
            // The sound button offers to unmute while playback starts silent.
            videoControlBinder.setSoundMuted(it == SoundState.SILENT)
        })

        viewModel.shareAvailable.observe(viewLifecycleOwner, Observer {
            // The share button's visibility follows the view model's flag.
            videoControlBinder.setShareVisible(it)
        })

        viewModel.pictureInPictureMode.observe(viewLifecycleOwner, Observer { state ->
            videoControlBinder.setMinimized(state == PipState.ACTIVE)

            viewHolderOrThrow().landscapePlaylistGalleryWidget?.setVisible(state == PipState.INACTIVE)

            updateGalleryState()
            refreshContentHolder()
        })


        viewModel.playlist.observe(viewLifecycleOwner, Observer { playlist ->
            val hasNoContent = playlist.getItemRange(0).isEmpty()
            // content always hides the message; an empty feed shows it only once it is exhausted
            if (!hasNoContent || playlist.isExhausted()) {
                // Tablets route to updateFeedMessage, phones to onEmptyPlaylist. For example, an
                // empty first range on a playlist that is not yet exhausted triggers neither.
                if (isTablet) updateFeedMessage(hasNoContent) else onEmptyPlaylist(hasNoContent)
            }
        })

        // Hook for subclasses. It runs after every base observer is registered.
        setupExtraViews()

        // Both empty-feed buttons go to open hooks that do nothing by default.
        viewHolderOrThrow().emptyFeedMainActionView?.setOnClickListener {
            onPrimaryActionClick()
        }
        viewHolderOrThrow().emptyFeedSecondaryActionView?.setOnClickListener {
            onSecondaryActionClick()
        }
    }

    /**
     * Only the portrait gallery scrolls. The neighbour may be null, and the index for null comes
     * from playlistGalleryViewModel.indexOfItem.
     */
    protected fun updateGalleryItem(offset: Int) {
        val neighborItem = findNeighborEpisode(offset)
        val position = playlistGalleryViewModel.indexOfItem(neighborItem)
        viewHolderOrThrow().playlistGallery?.scrollGallery(position)
    }

    protected fun updateGalleryState() {
        // All three conditions must hold. For example, ADVERTISE mode, loading=false or null, or
        // an ACTIVE PiP each collapse the sheet state to false.
        val showGallery = viewModel.playerMode.value == PlayerModes.CONTENT
                && viewModel.loading.value == true
                && viewModel.pictureInPictureMode.value != PipState.ACTIVE
        viewHolderOrThrow().landscapePlaylistGalleryWidget?.setState(showGallery)
    }

    /**
     * Returns null when there is no playlist, the current item has no series, the offset index
     * holds no item, or that item has no series or belongs to a different series. For example,
     * current index 3 and offset 1 return item 4 only if its series id matches.
     */
    protected fun findNeighborEpisode(offset: Int): PlaylistItem? {
        val playlist = viewModel.playlist.value
        val mainItem = playlist?.getCurrentItem() ?: return null
        val mainEpisode = mainItem.series ?: return null

        // try to locate series neighbor and check if it's similar
        val playlistIndex = playlist.getCurrentIndex() + offset
        val itemAtIndex = playlist.getItemAt(playlistIndex) ?: return null
        val episodeAtIndex = itemAtIndex.series ?: return null
        return if (episodeAtIndex.id == mainEpisode.id) itemAtIndex else null
    }

    override fun handleBackPress(): Boolean {
        // Outside the normal screen state the press is left to the caller (false).
        if (viewModel.screenState.value != ScreenStates.normal) {
            return false
        }

        val isActive = viewModel.loading.value == true
        val isMuted = viewModel.soundState.value == SoundState.SILENT
        // While loading with sound not silent, the first press only clears loading and is
        // consumed; the next press reaches super.handleBackPress.
        if (isActive && !isMuted) {
            viewModel.setLoading(false)
            return true
        }
        return super.handleBackPress()
    }

    protected open fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Subclasses can swap the layout; the holder expects the ids it looks up, with recycler,
        // pager and appbar required.
        return inflateLayout(inflater, container, R.layout.content_video)
    }

    protected fun toggleBookmark(playlistItem: PlaylistItem) {
        // Flips the item's current flag, going through changeBookmark's login check.
        changeBookmark(playlistItem, !playlistItem.metadata.isBookmarked)
    }

    protected fun rateStateOf(item: PlaylistItem?): RateWidget.RateState {
        // Ratings 1–2 are dislike, 3 is neutral and 4–5 are like. Null, 0 or any other value gives
        // DEFAULT.
        return when (item?.metadata?.rating) {
            1, 2 -> RateWidget.RateState.DISLIKE
            3 -> RateWidget.RateState.NORM
            4, 5 -> RateWidget.RateState.LIKE
            else -> RateWidget.RateState.DEFAULT
        }
    }

    protected fun openDescription(item: PlaylistItem?) {
        // Nothing is opened for a null item.
        if (item == null) {
            return
        }
        findNavController().navigate(R.id.description_dialog, bundleOf("arg_data" to item))
    }

    protected fun getMarkupCaption(type: MarkupType?): String? {
        // Used as an expression, this when must cover every MarkupType, so adding a new type
        // requires a branch here before it compiles.
        return when (type) {
            null -> null
            MarkupType.OPENING -> getString(R.string.caption_skip_opening)
            MarkupType.ENDING -> getString(R.string.caption_skip_ending)
        }
    }

    // Tinder's cards are done: back to this screen, reloaded.
    override fun onCardsFinished() {
        findNavController().popBackStack()
        reloadContent()
    }

    protected fun changeBookmark(playlistItem: PlaylistItem, bookmarked: Boolean) {
        val account = viewModel.account.value
        // Only a success-state account may bookmark; anyone else is sent to login.
        if (account?.isSuccessState == true) {
            toggleBookmark(playlistItem, bookmarked)
        } else {
            openLogin(Sources.favourites)
        }
    }

    override fun setFullscreen(full: Boolean) {
        // Goes through the strategy's setter. In DefaultLayoutStrategy that also sets landscape
        // and re-places the player.
        layoutStrategy.isFullscreen = full
    }

    override fun onInfoRequested(playlistItem: PlaylistItem, dialog: DismissibleDialog) {
        // Each of these dialog callbacks dismisses the dialog before acting.
        dialog.dismiss()
        openDescription(playlistItem)
    }

    override fun onShareRequested(playlistItem: PlaylistItem, dialog: DismissibleDialog) {
        dialog.dismiss()
        shareItem(playlistItem)
    }

    override fun setAdvertiseCountdown(progress: Progress) {
        // A value of -1 hides the countdown. Any other value is shown as text next to the
        // remaining fraction; for example, 5 is shown as "5".
        if (progress.getValue() == -1L) {
            viewHolder.playerWrapper.hideAdvertiseCountdown()
        } else {
            val seconds = progress.getValue().toString()
            viewHolder.playerWrapper.showAdvertiseTimer(progress.getRemainingFraction(), seconds, R.string.before_advertise_timer_message_portrait)
        }
    }

    protected open fun bindContentHolder(holder: RecyclerView.ViewHolder?) {
        // The base version ignores the holder: it parks the player in pipWidget, if present, and
        // detaches the inline wrapper. Subclasses can override this to use the holder.
        pipWidget?.attachPlayer(playerLayout)
        viewHolderOrThrow().playerWrapper.moveToParent(null)
    }

    protected fun shareItem(playlistItem: PlaylistItem) {
        // A failed result shows the video-share error toast; a success is handed to the share flow
        // with the activity.
        shareHandler.shareVideo(playlistItem) { result ->
            if (result.isFailure) {
                shareHandler.showToast(result, R.string.error_share_generation_video)
            } else {
                shareHandler.shareResult(result, requireActivity())
            }
        }
    }

    protected open fun setFrameRateVisible(visible: Boolean) {
        // Only the fragment-level wrapper shows the frame-rate overlay; the inline one is not
        // touched.
        playerWrapper.setRateVisibility(visible)
    }

    protected fun openCustomProblemConfirm(problem: Problem, playlistItem: PlaylistItem) {
        // The custom-problem dialog gets a fixed hint string, while openProblemConfirm uses the
        // problem's own title as the hint.
        findNavController().navigate(R.id.problem_custom_confirm_dialog, bundleOf(
                "fullscreen_mode" to isFullscreen,
                "arguments.problem" to problem,
                "arguments.title.hint" to getString(R.string.problem_confirmation_custom_dialog_title_hint)
        ))
    }

    override fun onFavoriteToggled(playlistItem: PlaylistItem, dialog: DismissibleDialog) {
        dialog.dismiss()
        toggleBookmark(playlistItem)
    }

    override fun onExternalLinkSelected(link: PlaylistItem.ExternalLink) {
        // The link string is parsed and opened with ACTION_VIEW in whatever activity the system
        // resolves.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.link)))
    }

    protected fun openProblemConfirm(problem: Problem, playlistItem: PlaylistItem) {
        findNavController().navigate(R.id.problem_confirm_dialog, bundleOf(
                "fullscreen_mode" to isFullscreen,
                "arguments.problem" to problem,
                "arguments.title.hint" to problem.title
        ))
    }

    override fun onQualitySelected(quality: VideoQuality) {
        viewModel.setQuality(quality)
    }

    override fun createBookmarkRequest(item: PlaylistItem, bookmarked: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        // Bookmark changes go through the view model's flagged item loader.
        return viewModel.loadItemFlagged(item, bookmarked)
    }

    protected open fun requestRating(item: PlaylistItem, rating: Int): LiveData<LoadableWrapper<PlaylistItem>> {
        // Open hook used by rateItem; the result's readiness decides when rateItem stops
        // observing.
        return viewModel.loadItem(item, rating)
    }

    override fun updatePlayerMode(mode: PlayerModes) {
        // Every binder gets the mode. Swiping the pager is disabled only during ADVERTISE. EMPTY
        // hands the current item to playerWrapper, and the gallery state is recomputed.
        super.updatePlayerMode(mode)
        for (binder in binders) {
            binder.setPlayerMode(mode)
        }
        viewHolder.pagerWidget.setPagingEnabled(mode != PlayerModes.ADVERTISE)
        if (mode == PlayerModes.EMPTY) {
            playerWrapper.setVideo(viewModel.current.value)
        }
        updateGalleryState()
    }

    override fun onControlClick(id: Int): Boolean {
        // Skip previous and next also scroll the gallery to the neighbouring episode. Since they
        // are not in the when below, super.onControlClick still handles them.
        if (id != R.id.controls) {
            if (id == R.id.skip_previous) {
                updateGalleryItem(-1)
            } else if (id == R.id.skip_next) {
                updateGalleryItem(1)
            }
        }
        when (id) {
            // These four ids are consumed here and return true; everything else returns the
            // superclass's answer.
            R.id.positive_button -> viewModel.onPositiveClick()
            R.id.negative_button -> viewModel.onNegativeClick()
            R.id.sound_control -> viewModel.releaseDownloads()
            R.id.skip_useless_content -> viewModel.handleMarkup()
            else -> return super.onControlClick(id)
        }
        return true
    }

    override fun shouldAutoHide(hide: Boolean): Boolean {
        // Outside fullscreen, or before the fragment is added, controls hide only when asked to
        // and the screen state is normal. In fullscreen they hide only if, on top of that, the
        // landscape sheet exists and is collapsed; for example, an expanded sheet gives false.
        var result = hide && viewModel.screenState.value == ScreenStates.normal
        if (isAdded && isFullscreen) {
            // in fullscreen controls may hide only while the bottom sheet is collapsed
            if (result) {
                val behavior = viewHolderOrThrow().landscapePlaylistGalleryWidget?.behavior
                if (behavior != null && behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    return true
                }
            }
            result = false
        }
        return result
    }

    protected fun getGalleryTitle(data: PlaylistGalleryData): String? {
        // An empty result gets no title.
        if (data.isEmpty) {
            return null
        }
        val type = data.video?.content?.type
        val parentType = if (data.video?.isEpisode == true) "series" else null
        // series gives the episode list caption, and tv_show its own caption. A trailer with
        // exactly one page uses that page's title and otherwise the episode list. Other types use
        // the episode list for episodes and the first page's title for everything else.
        when (type) {
            "series" -> return getString(R.string.caption_gallery_episode_list)
            "tv_show" -> return getString(R.string.caption_gallery_tv_show_other)
            "trailer" -> {
                val pages = data.pages
                if (pages != null && pages.size == 1) {
                    return data.pages!!.first().title
                }
                return getString(R.string.caption_gallery_episode_list)
            }
        }
        return if (parentType == "series") {
            getString(R.string.caption_gallery_episode_list)
        } else {
            data.pages!!.first().title
        }
    }

    protected open fun canChildScrollUp(refresher: SwipeRefreshLayout, child: View): Boolean {
        // A pull-to-refresh can start only when the app bar offset is 0 and neither recycler can
        // scroll up. Until the first offset callback the offset is -1, which also blocks it.
        return appBarListener.verticalOffset != 0
                || viewHolderOrThrow().recycler.canScrollVertically(-1)
                || viewHolderOrThrow().recyclerPlaylist?.canScrollVertically(-1) == true
    }

    protected open fun onRefreshRequested(refresher: SwipeRefreshLayout) {
        // The spinner is cleared at once; the reload does not wait on it.
        refresher.isRefreshing = false
        viewModel.reload()
    }

    protected fun openLogin(source: ValueHolder) {
        // Login gets the current fullscreen flag.
        findNavController().navigate(R.id.login, bundleOf("fullscreen_mode" to isFullscreen))
    }

    protected fun setPlayerMode(state: PlayerFormats) {
        // Re-places the player for the new mode through refreshContentHolder.
        refreshContentHolder()
    }

    /**
     * Does nothing until the view model reports the player attached. Inline mode either hands the
     * player to the content holder when the bar is collapsed, or places it into a
     * ContentPlaceholderHolder page, or detaches both views. Fullscreen and PiP put the player
     * into playerWrapper instead.
     */
    protected fun bindPlayerHolder(holder: RecyclerView.ViewHolder?) {
        if (!viewModel.isAttached()) return
        if (!isFullscreen && viewModel.pictureInPictureMode.value != PipState.ACTIVE) {
            when {
                appBarListener.collapsed -> bindContentHolder(holder)
                // A placeholder page receives both the player layout and the inline wrapper.
                holder is ContentPlaceholderHolder -> {
                    holder.attachViews(playerLayout, viewHolderOrThrow().playerWrapper)
                }
                else -> {
                    // Any other holder, null included, leaves both views detached.
                    playerLayout.moveToParent(null)
                    viewHolderOrThrow().playerWrapper.moveToParent(null)
                }
            }
        } else {
            // The inline wrapper is detached as well, so the player shows only in playerWrapper.
            playerWrapper.attachPlayer(playerLayout)
            viewHolderOrThrow().playerWrapper.moveToParent(null)
        }
    }

    protected fun ratingOf(state: RateWidget.RateState): Int {
        // Inverse of rateStateOf, picking one rating per state: a stored 2 reads as DISLIKE and is
        // written back as 1. DEFAULT and other states give 0.
        return when (state) {
            RateWidget.RateState.DISLIKE -> 1
            RateWidget.RateState.NORM -> 3
            RateWidget.RateState.LIKE -> 5
            else -> 0
        }
    }

    protected fun applyRateState(item: PlaylistItem?, rateState: RateWidget.RateState) {
        rateItem(item, ratingOf(rateState))
    }

    override fun onRateChanged(playlistItem: PlaylistItem, rateState: RateWidget.RateState, dialog: DismissibleDialog) {
        // Only a dislike closes the dialog; a like or neutral choice keeps it open.
        applyRateState(playlistItem, rateState)
        if (rateState == RateWidget.RateState.DISLIKE) {
            dialog.dismiss()
        }
    }

    override fun onReportProblem(playlistItem: PlaylistItem, dialog: DismissibleDialog) {
        dialog.dismiss()
        openProblemsList(playlistItem)
    }

    override fun onPlaylistItemSelected(playlistItem: PlaylistItem) {
        // Choosing an item from a list opens its problem list directly, with no dialog to dismiss.
        openProblemsList(playlistItem)
    }

    override fun onProblemSelected(problem: Problem, playlistItem: PlaylistItem) {
        // Custom problems get the fixed hint string; regular ones use their title.
        if (problem.isCustom) {
            openCustomProblemConfirm(problem, playlistItem)
        } else {
            openProblemConfirm(problem, playlistItem)
        }
    }

    override fun onProblemConfirmed(problem: Problem) {
        // Confirming leads straight to the thank-you dialog.
        findNavController().navigate(R.id.problem_thank_you_dialog)
    }

    protected open fun onPrimaryActionClick() {}

    protected open fun onSecondaryActionClick() {}

    /**
     * Holder used by refreshContentHolder when the pager page is not eligible. It is null by
     * default, which sends bindContentHolder a null holder.
     */
    protected open fun fallbackViewHolder(): RecyclerView.ViewHolder? {
        return null
    }

    override fun onPersonSelected(person: Person) {
    }

    protected open fun setupExtraViews() {}

    /**
     * Handles pager page events, observes touches without ever consuming them, and takes stub
     * clicks from contentAdapter.
     */
    inner class PlaylistPagerListener : PagerWidget.PageListener,
            RecyclerView.OnItemTouchListener,
            ContentAdapter.Listener {

        // The pager's loading/error stub retries the playlist, even after an error.
        override fun onStubClick(view: View, stub: Stub) {
            // The true flag is passed whenever the stub is clicked.
            viewModel.appendPlaylist(true)
        }

        override fun onSwipeStarted() {
            // Shakes the current page with the pager_locked_shake animation; nothing happens
            // without a playlist or a laid-out page.
            val animation = AnimationUtils.loadAnimation(context, R.anim.pager_locked_shake)
            val playlist = viewModel.playlist.value
            playlist?.let {
                val pager = viewHolderOrThrow().pagerWidget
                val holder = pager.findViewHolderForAdapterPosition(playlist.getCurrentIndex())
                holder?.itemView?.startAnimation(animation)
            }
        }

        override fun onPageScrollStateChanged(position: Int, scrollState: Int) {
            val playlist = viewModel.playlist.value
            // Acts only once scrolling settles on a page other than the current one. For example,
            // with current index 2, settling on 3 calls playNext(3), and settling on 1 calls
            // playPrevious(1).
            if (playlist != null && scrollState == RecyclerView.SCROLL_STATE_IDLE && position != playlist.getCurrentIndex()) {
                when {
                    position > playlist.getCurrentIndex() -> viewModel.playNext(position)
                    position < playlist.getCurrentIndex() -> viewModel.playPrevious(position)
                }
            }
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // Never intercepts, so the pager keeps its own touch handling.
            return false
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }
    }

    /**
     * Tracks the app bar's scroll to fade the title hint, update impression offsets and decide
     * whether the content pager has scrolled out of view.
     */
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        /**
         * -1 until the first callback; canChildScrollUp treats that as not at the top.
         */
        var verticalOffset = -1
            private set

        var collapsed = false
            private set

        private var lastTotalHeight = -1

        override fun onOffsetChanged(appBar: AppBarLayout, offset: Int) {

            verticalOffset = offset

            // apply transparency fade on the hint from top
            viewHolderOrThrow().titleHintView?.let {
                val profile = viewModel.profile.value
                // Kid profiles skip the fade; the profile observer hides their hint.
                if (profile == null || !profile.isKid) {
                    val fading = when {
                        it.measuredHeight == 0 -> 0F
                        else -> {
                            // The alpha is offset/height + 1, clamped at 0. For example, a 100 px
                            // hint at offset 0 gives 1, at -50 gives 0.5, and at -100 or beyond
                            // gives 0. A hint that is not measured yet gets 0.
                            val fraction = verticalOffset * 1f / it.measuredHeight
                            Math.max(fraction + 1, 0f)
                        }
                    }
                    it.alpha = fading
                }
            }

            // calculate total height and update tracker if changed
            val totalHeight = appBar.height + verticalOffset
            if (totalHeight != lastTotalHeight) {
                impressionTracker?.setOffsets(totalHeight, totalHeight)
                lastTotalHeight = totalHeight
            }

            // refresh content holder if the collapsed state differs from the player host state
            collapsed = -verticalOffset > viewHolderOrThrow().pagerWidget.bottom
            // Skips the refresh when collapsed already matches whether pipWidget holds the player;
            // otherwise the player is re-placed.
            if (collapsed == (pipWidget?.hasPlayer() == true)) {
                return
            }
            refreshContentHolder()
        }
    }

    /**
     * Remembers the current item so a rating chosen on a frame-rate widget applies to it;
     * setCurrentItem also refreshes both widgets.
     */
    inner class FrameRateListener : FrameRateWidget.RateListener {

        private var currentItem: PlaylistItem? = null

        fun setCurrentItem(item: PlaylistItem?) {
            currentItem = item
            updateRateState(currentItem)
        }

        override fun onRateSelected(newState: RateWidget.RateState) {
            applyRateState(currentItem, newState)
        }
    }

    /**
     * Views the layout must have use !!, so a missing recycler, pager or appbar throws. The others
     * are nullable because layouts differ. playerWrapper is inflated without being attached, and
     * bindPlayerHolder moves it between parents. lazyUi fields are looked up on first access.
     */
    open inner class ViewHolder(val rootView: View) {
        val titleHintView: View? = rootView.findViewById(R.id.title_hint)
        val refresher by lazyUi { rootView.findViewById<SwipeRefreshLayout?>(R.id.refresher) }
        val recycler by lazyUi { rootView.findViewById<RecyclerView>(R.id.recycler)!! }
        var recyclerTitle: TextView? = rootView.findViewById(R.id.recycler_title)
        val recyclerShimmer by lazyUi { rootView.findViewById<ShimmerWidget>(R.id.recycler_shimmer)!! }
        val playerWrapper: PlayerWrapperWidget = (LayoutInflater.from(rootView.context)
                .inflate(R.layout.layout_player_control_wrapper, rootView as ViewGroup, false)) as PlayerWrapperWidget
        val pagerWidget: PagerWidget = rootView.findViewById(R.id.pager)!!
        val appBar: AppbarWidget = rootView.findViewById(R.id.appbar)!!
        val playerSection: View? = rootView.findViewById(R.id.player_section)
        val landscapePlaylistGalleryWidget by lazyUi {
            rootView.findViewById<BottomPanelPlaylistGalleryWidget?>(R.id.landscape_playlist_gallery)
        }
        var playlistGallery: PlaylistGalleryWidget? = rootView.findViewById(R.id.playlist_gallery)
        val videoContextMenu = rootView.findViewById<View?>(R.id.video_context_menu)
        val contentInfo = rootView.findViewById<ViewGroup?>(R.id.content_info)
        val recyclerPlaylist = rootView.findViewById<RecyclerView?>(R.id.recycler_playlist)
        val playlistContent = rootView.findViewById<ConstraintLayout?>(R.id.playlist_content)
        val searchView = rootView.findViewById<ImageView?>(R.id.search)
        val emptyFeedHint = rootView.findViewById<TextView?>(R.id.empty_feed_hint)
        val emptyFeedContainer = rootView.findViewById<View?>(R.id.empty_feed_container)
        val emptyFeedMainActionView = rootView.findViewById<TextView?>(R.id.empty_feed_main_action)
        val emptyFeedSecondaryActionView = rootView.findViewById<TextView?>(R.id.empty_feed_secondary_action)

        /**
         * Shimmer and recycler are shown one at a time.
         */
        fun setShimmerVisible(visible: Boolean) {
            recyclerShimmer.setVisible(visible)
            recycler.setVisible(!visible)
        }
    }

    /**
     * initialize runs setupLayout and then applyLayout. Fullscreen is kept in the view model
     * rather than in the strategy.
     */
    abstract inner class LayoutStrategy {

        open fun refreshScreenState(fullscreen: Boolean) {
            updateScreenState()
        }

        open fun initialize() {
            setupLayout()
            applyLayout()
        }

        open var isFullscreen: Boolean
            get() = viewModel.isFullscreen()
            set(fullscreen) {
                viewModel.setFullscreen(fullscreen)
            }

        open fun applyLayout() {}

        protected open fun setupLayout() {}
    }

    /**
     * Tablet strategy: switches ConstraintLayout states between landscape and portrait, and runs a
     * schedule list in recyclerPlaylist. It also handles that list's clicks.
     */
    open inner class OpenTabletLayoutStrategy : LayoutStrategy(), AbstractAdapter.OnBindListener, ScheduleMixedAdapter.ScheduleMixedListener {

        val scheduleAdapter by lazy { ScheduleMixedAdapter(layoutInflater, this) }

        /**
         * Sets the layout state first, then re-creates the recycler's views, then scrolls the
         * pager back to the current item.
         */
        override fun applyLayout() {
            super.applyLayout()
            updateLayoutState()
            resetAdapter(viewHolderOrThrow().recycler)
            scrollToCurrentItem()
        }

        override fun initialize() {
            // The state description is loaded before super.initialize, whose applyLayout calls
            // setState with those state ids.
            viewHolderOrThrow().playlistContent?.loadLayoutDescription(R.xml.states_home_pager)
            setupRecycler()
            scheduleViewModel.getItems().observe(viewLifecycleOwner, Observer<List<AbstractObject>> { scheduleAdapter.submitList(it) })
            scheduleViewModel.getStub().observe(viewLifecycleOwner, Observer<Stub> { scheduleAdapter.setRightStub(it) })
            super.initialize()
        }

        protected open fun setupRecycler() {
            // Skipped when the layout has no recyclerPlaylist. The decoration gets two offsets
            // from resources, for same and different neighbouring cards.
            viewHolderOrThrow().recyclerPlaylist?.let { recycler ->
                val context = recycler.context
                recycler.layoutManager = createLinearLayoutManager(context)
                recycler.adapter = scheduleAdapter
                recycler.itemAnimator = null
                recycler.preserveFocusAfterLayout = false

                // add offset decoration
                val sameOffset = recycler.resources.getDimensionPixelOffset(R.dimen.schedule_video_card_same_offset)
                val differentOffset = recycler.resources.getDimensionPixelOffset(R.dimen.schedule_video_card_different_offset)
                recycler.addItemDecoration(MainActivity.ScheduleItemDecoration(sameOffset, differentOffset))
            }
        }

        protected fun scrollToCurrentItem() {
            viewModel.playlist.value?.let {
                viewHolderOrThrow().pagerWidget.scrollToPosition(it.getCurrentIndex())
            }
        }

        protected fun updateLayoutState() {
            // Landscape picks the landscape state and every other case the portrait one; the two
            // zero arguments are the width and height passed to setState.
            val playlistState = when (isLandscape) {
                true -> R.id.landscape
                else -> R.id.portrait
            }
            viewHolderOrThrow().playlistContent?.setState(playlistState, 0, 0)
        }

        override fun onMoreClick(view: View, item: ScheduleMore) {
            // More and stub clicks go to the schedule model; the stub retry passes true.
            scheduleViewModel.loadMore(item)
        }

        override fun onStubClick(view: View, stub: Stub) {
            scheduleViewModel.reloadPlaylist(true)
        }

        override fun onVideoLongClick(view: View, item: ScheduleVideoItem) {
            // A long press opens the schedule popup anchored to the pressed view.
            scheduleDetailsPopupWindow.showItemMenu(item.video, view)
        }

        override fun onBind(adapter: Any?, item: Any?, position: Int, holder: ItemViewHolder<*>) {
            // Every bind reported by the adapter asks the schedule model to reload the playlist.
            scheduleViewModel.reloadPlaylist()
        }

        override fun onVideoClick(view: View, item: ScheduleVideoItem) {
            // An available video is selected, then the in_app_pip_item id goes through
            // onControlClick, which hands it to the superclass.
            if (checkAvailable(item.video)) {
                viewModel.selectVideo(item.video)
                onControlClick(R.id.in_app_pip_item)
            }
        }

        // re-attaches the current adapter so that the recycler drops its existing views
        protected fun resetAdapter(recycler: RecyclerView?) {
            if (recycler != null && recycler.adapter != null) {
                val adapter = recycler.adapter
                recycler.adapter = null
                // swapAdapter with true drops the existing views.
                recycler.swapAdapter(adapter, true)
            }
        }
    }

    /**
     * Phone strategy: fullscreen follows landscape, and requested orientations from the view model
     * are applied while the screen is in normal state.
     */
    open inner class DefaultLayoutStrategy : LayoutStrategy() {

        override fun applyLayout() {
            super.applyLayout()
            isFullscreen = isLandscape
        }

        override fun initialize() {
            super.initialize()
            viewModel.screenOrientation.observe(viewLifecycleOwner, Observer {
                if (viewModel.screenState.value == ScreenStates.normal) {
                    // Any value not listed, null included, maps to SCREEN_ORIENTATION_USER.
                    val orientation = when (it) {
                        Orientations.portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        Orientations.landscape_r -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        Orientations.portrait_r -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        Orientations.landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        else -> ActivityInfo.SCREEN_ORIENTATION_USER
                    }
                    // Applied only when auto-rotate is on and the subclass hook allows it.
                    if (canRotate() && isOrientationAllowed(orientation)) {
                        setOrientation(orientation)
                    }
                }
            })
        }

        override var isFullscreen: Boolean
            get() = super.isFullscreen
            set(fullscreen) {
                // Besides storing the flag, it mirrors it into the landscape state and re-places
                // the player for the new mode.
                super.isFullscreen = fullscreen
                viewModel.setLandscape(fullscreen)
                refreshContentHolder()
            }

        /**
         * Hook for subclasses that limit orientations; the default accepts any.
         */
        open fun isOrientationAllowed(orientation: Int) = true

        /** Rotation follows the sensor only while the system's auto-rotate setting is on. */
        protected fun canRotate() =
                Settings.System.getInt(requireContext().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    }

    /**
     * Binds channel and season galleries inside content pages to their LiveData while attached,
     * and saves scroll positions on detach so a reattached gallery returns to the same spot.
     * Observer pairs are keyed by item id; scroll states are keyed by the item objects.
     */
    abstract inner class ContentPlaceholderBinder(private val timeLiveData: LiveData<Long>) : ChannelAdapter.Listener {

        private val defaultPosition = Pair(0, 0)
        private val observers = LongSparseArray<Pair<Observer<PagedList<AbstractObject>>, Observer<Stub?>>>()
        /**
         * Keyed by the item objects themselves, so their equals and hashCode decide which saved
         * position a reattached item finds.
         */
        private val scrollStates = HashMap<Any, Pair<Int, Int>>()

        override fun getTime(): LiveData<Long> = timeLiveData

        override fun onGalleryAttached(item: AbstractObject, gallery: RecyclerView) {
            when (item) {
                is Channel -> bindChannel(item, gallery)
                is SeriesSelections.Item -> restoreSelection(item, gallery)
                is SeasonInfo -> bindSeason(item, gallery)
            }
        }

        fun getScrollStates(): HashMap<Any, Pair<Int, Int>> {
            return scrollStates
        }

        /**
         * Clears both maps only; LiveData subscriptions stay registered with viewLifecycleOwner
         * until its lifecycle ends them.
         */
        fun clearState() {
            observers.clear()
            scrollStates.clear()
        }

        override fun onStubClick(view: View, channel: Channel, stub: Stub) {
            channelViewModel.refreshChannel(channel)
        }

        override fun onStubClick(view: View, stub: Stub) {
            channelViewModel.reload()
        }

        override fun onGalleryDetached(item: AbstractObject, gallery: RecyclerView) {
            when (item) {
                is Channel -> unbindChannel(item, gallery)
                is SeriesSelections.Item -> saveSelectionState(item, gallery)
                is SeasonInfo -> unbindSeason(item, gallery)
            }
        }

        protected fun unbindSeason(item: SeasonInfo, gallery: RecyclerView) {
            // The scroll position is saved, both observers are removed from the serial model's
            // LiveData, and the id entry is dropped.
            scrollPositionOf(gallery)?.also {
                scrollStates[item] = it
            }
            observers.get(item.id)?.apply {
                serialViewModel.getPagedItems(item).removeObserver(first)
                serialViewModel.getStub(item).removeObserver(second)
            }
            observers.remove(item.id)
        }

        open fun onItemClick(selection: Selections.Item, view: View) {
            // A missing or blank link does nothing.
            val link = selection.meta?.header?.actionButton?.link ?: ""
            if (link.isNotBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                startActivity(intent)
            }
        }

        protected fun saveSelectionState(item: SeriesSelections.Item, gallery: RecyclerView) {
            scrollPositionOf(gallery)?.also {
                scrollStates[item] = it
            }
        }

        protected fun bindSeason(item: SeasonInfo, gallery: RecyclerView) {
            // A second bind for the same id first removes the earlier pair, so only one pair per
            // id is observing.
            if (observers.get(item.id) != null) {
                unbindSeason(item, gallery)
            }

            // If the gallery's adapter is not a StubPagedAdapter, the items are dropped. After
            // each submit the saved scroll, or (0,0), is restored.
            val adapter = gallery.adapter as? StubPagedAdapter
            val pair = Pair<Observer<PagedList<AbstractObject>>, Observer<Stub?>>(
                    Observer { items ->
                        adapter?.submitList(items) {
                            restoreScrollPosition(gallery, scrollStates[item])
                        }
                    },
                    Observer { }
            )
            observers.put(item.id, pair)

            serialViewModel.getPagedItems(item).observe(viewLifecycleOwner, pair.first)
            serialViewModel.getStub(item).observe(viewLifecycleOwner, pair.second)
        }

        protected fun unbindChannel(item: Channel, gallery: RecyclerView) {
            scrollPositionOf(gallery)?.also {
                scrollStates[item] = it
            }
            observers.get(item.id)?.apply {
                channelViewModel.getChannelItems(item).removeObserver(first)
                channelViewModel.getChannelStub(
item).removeObserver(second)
            }
            observers.remove(item.id)
        }

        protected fun restoreSelection(item: SeriesSelections.Item, gallery: RecyclerView) {
            restoreScrollPosition(gallery, scrollStates[item])
        }

        protected fun bindChannel(item: Channel, gallery: RecyclerView) {
            // Needs the fragment added, because viewLifecycleOwner is read below.
            if (!isAdded) return
            if (observers.get(item.id) != null) {
                unbindChannel(item, gallery)
            }
            val adapter = gallery.adapter as? StubPagedAdapter
            val pair = Pair<Observer<PagedList<AbstractObject>>, Observer<Stub?>>(
                    Observer { items ->
                        adapter?.submitList(items) {
                            restoreScrollPosition(gallery, scrollStates[item])
                        }
                    },
                    Observer { }
            )
            observers.put(item.id, pair)

            channelViewModel.getChannelItems(item).observe(viewLifecycleOwner, pair.first)
            channelViewModel.getChannelStub(
item).observe(viewLifecycleOwner, pair.second)
        }

        protected fun scrollPositionOf(recycler: RecyclerView): Pair<Int, Int>? {
            val manager = recycler.layoutManager as? LinearLayoutManager ?: return null
            // Returns (adapter position, left edge in px) of the first view. For example, position
            // 4 scrolled 120 px left gives (4, -120). When the manager reports no position, the
            // first child's adapter position is used. A non-linear manager or an empty list gives
            // null.
            val scrollPosition = manager.findFirstVisibleItemPosition()
            val firstView = recycler.getChildAt(0) ?: return null
            val position = if (scrollPosition < 0) recycler.getChildAdapterPosition(firstView) else scrollPosition
            return Pair(position, firstView.left)
        }

        protected fun restoreScrollPosition(recycler: RecyclerView, position: Pair<Int, Int>?) {
            // Without a saved state the gallery goes to (0,0); non-linear managers are left alone.
            val pair = position ?: defaultPosition
            (recycler.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(pair.first, pair.second)
        }
    }

    companion object
}
