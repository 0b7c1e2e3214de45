/*
 * Runs the app's single screen: it feeds the player state from MainViewModel into the in-app mini
 * player (inAppPipLayout with its widget and schedule sheet), the full-screen player layout and
 * the system picture-in-picture mode. A deeplink from a fresh launch intent goes into the
 * navigation graph's start arguments. DestinationChangeListener holds it until the first
 * destination that is not the splash, then replays it through onDeeplink. From there
 * handleDeeplink starts watch playback, opens action screens (review, login) and routes to a
 * screen through navigateTo, with home as the fallback. Orientation is recomputed for each
 * destination change except to or from dialog destinations. A snackbar counter, kept by
 * showSnackbar, hides the mini player in applyState.
 */
package ru.pelraro.channel.presentationlayer.activities

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.R
import androidx.lifecycle.LiveData
import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.features.schedule.objects.BaseScheduleItem
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.features.schedule.objects.ScheduleMore
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.features.schedule.adapters.ScheduleMixedAdapter as ScheduleListAdapter
import ru.pelraro.channel.features.schedule.presentationlayer.models.ScheduleViewModel
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.EnumArgument
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.objects.deeplinks.Deeplink.factory.parseLongOrNull
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.Sources
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.unsafeLazy
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.dialogs.Flows
import ru.pelraro.channel.presentationlayer.fragments.PlayerHost
import ru.pelraro.channel.presentationlayer.fragments.AbstractFragment
import ru.pelraro.channel.presentationlayer.fragments.OpenSearchFragment
import ru.pelraro.channel.presentationlayer.fragments.PlaylistItemListener
import ru.pelraro.channel.presentationlayer.inflaters.AdvertiseInflater
import ru.pelraro.channel.presentationlayer.isTablet
import ru.pelraro.channel.presentationlayer.models.MainViewModel
import ru.pelraro.channel.presentationlayer.widgets.InAppPipLayout
import ru.pelraro.channel.presentationlayer.widgets.PipActionReceiver
import ru.pelraro.channel.presentationlayer.widgets.TimeTickReceiver
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class MainActivity : BaseActivity<MainViewModel>(MainViewModel::class), BaseDialogListener,
    TinderFragment.TinderListener {

    /**
     * Number of snackbars on screen: onShown adds one, onDismissed takes one away with a floor of
     * 0. While it is above 0, applyState keeps inAppPipLayout hidden.
     */
    protected var snackbarCount = 0

    /**
     * Feeds the in-app sheet's list. It is refreshed on every player mode change, and on each time
     * tick while nothing is playing.
     */
    protected val scheduleViewModel: ScheduleViewModel by viewModel()

    protected val advertiseInflater: AdvertiseInflater by inject()

    /**
     * Both receivers are registered in onStart and unregistered in onStop.
     */
    private val timeTickReceiver = TimeTickReceiver()
    private val pipActionReceiver = PipActionReceiver()

    /**
     * One instance serves as the adapter's click listener and also as its bind listener.
     */
    protected val scheduleItemListener = ScheduleItemClickListener()
    private val destinationListener = DestinationChangeListener()

    /**
     * Built on first use, which is the sheet setup in onCreate, from the activity's
     * layoutInflater.
     */
    protected val mScheduleAdapter by lazy {
        layoutInflater
                .let {
                    ScheduleListAdapter(it, scheduleItemListener).apply {
                        setBindListener(scheduleItemListener)
                    }
                }
    }

    /**
     * Looked up once, on first access after setContentView. The !! throws if the layout has no
     * in_app_pip_layout view.
     */
    val inAppPipLayout by unsafeLazy {
        findViewById<InAppPipLayout>(R.id.in_app_pip_layout)!!
    }

    /**
     * The last destination the activity saw. onCreate seeds it and each onDestinationChanged
     * updates it, so the listener can tell whether the previous destination was a dialog.
     */
    protected var pendingCurrentDestination: NavDestination? = null

    /**
     * The when has no else, so it must cover every Themes value; a new theme will not compile
     * until it is mapped to a style here.
     */
    protected fun getThemeRes() = viewModel.themes.let {
        when (it) {
            ThemesProvider.Themes.main -> R.style.AppTheme_Default_DayNight
            ThemesProvider.Themes.kids -> R.style.AppTheme_Kids_DayNight
        }
    }

    /**
     * Any confirmed flow leads to account; the flow argument is not read.
     */
    override fun onPincodeConfirmed(flow: Flows) {
        mNavigationController.navigate(R.id.account)
    }

    /**
     * The captcha behind a forgotten PIN is solved: account opens, and over it the PIN reset
     * dialog for the same flow (account hears the new PIN).
     */
    override fun onFlowSelected(flow: Flows) {
        mNavigationController.navigate(R.id.account)
        mNavigationController.navigate(R.id.pincode_reset_dialog, bundleOf(EnumArgument.of("flow", flow)))
    }

    /**
     * With a PIN set, account is reached only through the confirm dialog (flow CHILD_MODE) and
     * then onPincodeConfirmed. Without one, account opens directly.
     */
    fun openAccount() {
        if (viewModel.profileState.value.isPincodeAvailable) {
            mNavigationController.navigate(R.id.pincode_confirm_dialog,
                    bundleOf(EnumArgument.of("flow", Flows.CHILD_MODE)))

        } else {
            mNavigationController.navigate(R.id.account)
        }
    }

    /**
     * The PiP window gets its buttons from PipActionReceiver.createActions. Any exception thrown
     * while entering PiP, such as the system refusing it, is logged remotely and swallowed, so
     * leaving the app cannot crash here.
     */
    @RequiresApi(26)
    fun enterPipMode() {
        try {
            val params = PictureInPictureParams.Builder().setActions(PipActionReceiver.createActions(this)).build()
            enterPictureInPictureMode(params)
        } catch (e: Exception) {
            RemoteLogHolder.logException(TAG, e)
        }
    }

    fun enterPipIfPlaying() {
        // Both conditions must hold: playback is running and the PiP setting is on. Otherwise
        // leaving the app simply backgrounds it.
        if (viewModel.isPlayerPlaying() && viewModel.isPipEnabled()) {
            enterPipMode()
        }
    }

    protected fun openReview() {
        mNavigationController.navigate(R.id.review)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before the activity is created, so its window and layout take it.
        setTheme(getThemeRes())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main)

        with(viewModel) {
            // Expand is enabled from the playlist's value at this moment: expand on when nextItem
            // exists, off when it is null or there is no playlist yet.
            current.observe(this@MainActivity, Observer { item ->
                inAppPipLayout.setExpandEnabled(playlist.value?.nextItem != null)
                inAppPipWidget.setVideo(item)
            })

            // Keeps the next button in step with the playlist. The current observer above sets the
            // expand state, because either LiveData may change first.
            playlist.observe(this@MainActivity, Observer {
                inAppPipWidget.setNextEnabled(it.nextItem != null)
            })
            isPlaying.observe(this@MainActivity, Observer {
                inAppPipWidget.setPlay(it)
            })
            positionLiveData.observe(this@MainActivity, Observer(inAppPipWidget::updateProgress))
            playerError.observe(this@MainActivity, Observer(playerLayout::setError))
            // A value of -1 means no countdown and hides the timer. Any other value is shown as
            // whole seconds with the remaining fraction; for example, a value of 5 shows "5".
            advertiseCountdownInSeconds.observe(this@MainActivity, Observer {
                if (it.getValue() == -1L) {
                    playerWrapperWidget.hideAdvertiseCountdown()
                } else {
                    playerWrapperWidget.showAdvertiseTimer(
                            it.getRemainingFraction(),
                            it.getValue().toString(),
                            R.string.before_advertise_timer_message_landscape
                    )
                }
            })

            // Only the pending state shows a toast. It shows the email when that is non-blank; a
            // null or blank email shows the authorization error text instead.
            account.observe(this@MainActivity, Observer {
                if (it.isPendingState) {
                    val email = it.email
                    if (email?.isNotBlank() == true) {
                        showToast(email)
                    } else {
                        showToast(getString(R.string.error_account_authorization))
                    }
                }
            })

            // Only CONTENT shows the player surface and only ADVERTISE shows the ad placeholder,
            // so any other mode, such as AGE_RESTRICTION, hides both. Entering ADVERTISE also
            // drops the countdown that led up to it.
            playerModes.observe(this@MainActivity, Observer { mode ->
                if (mode == PlayerModes.ADVERTISE) {
                    playerWrapperWidget.hideAdvertiseCountdown()
                }

                playerLayout.player.setVisible(mode == PlayerModes.CONTENT)
                playerLayout.advertisePlaceholder.setVisible(mode == PlayerModes.ADVERTISE)

                // Play and pause are disabled during ads and the age restriction notice, so the
                // mini player cannot resume content over them.
                inAppPipWidget.play.isEnabled = ((mode != PlayerModes.ADVERTISE)
                        && (mode != PlayerModes.AGE_RESTRICTION))
                inAppPipWidget.pause.isEnabled = ((mode != PlayerModes.ADVERTISE)
                        && (mode != PlayerModes.AGE_RESTRICTION))

                inAppPipWidget.ageRestriction.setVisible(mode == PlayerModes.AGE_RESTRICTION)

                // Every mode change refreshes the schedule, so the sheet follows the player's
                // state.
                scheduleViewModel.refresh()
            })

            isBuffering.observe(this@MainActivity, Observer {
                playerLayout.setPlayerBuffer(it)
            })

            // Each ad value is inflated into the same placeholder that the mode observer shows
            // during ADVERTISE.
            adLiveData.observe(this@MainActivity, Observer {
                advertiseInflater.inflate(it, playerLayout.advertisePlaceholder)
            })
        }

        // Seeded before the graph is set, so the listener's first dialog check compares against
        // the screen that was already showing.
        pendingCurrentDestination = currentDestination?.destination
        playerLayout.setPlayer(viewModel.player)

        inAppPipLayout?.apply {
            // setup in-app sheet
            recycler.layoutManager = linearLayoutManager(context)
            recycler.adapter = mScheduleAdapter
            // With no item animator, lists submitted to the adapter are applied without change
            // animations.
            recycler.itemAnimator = null
            // Stops the RecyclerView from trying to keep focus on a child across layouts.
            recycler.setPreserveFocusAfterLayout(false)
            val sameOffset = resources.getDimensionPixelOffset(R.dimen.schedule_video_card_same_offset)
            val differentOffset = resources.getDimensionPixelOffset(R.dimen.schedule_video_card_different_offset)
            // The decoration spaces items by section; the bottom margin below reuses the larger,
            // between-section offset.
            recycler.addItemDecoration(ScheduleItemDecoration(sameOffset, differentOffset))

            // The constructor registers the object on the recycler, so it stays alive through the
            // recycler's listener lists without a field.
            TouchPassthroughListener(recycler, inAppPipWidget)
            recycler.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = differentOffset
            }
        }

        // The intent is parsed only on a fresh start. After recreation the link is not read again,
        // so a restored activity does not reopen the link's screen.
        val intentDeeplink = if (savedInstanceState == null) {
            parseDeeplink(intent)
        } else {
            null
        }
        with(mNavigationController) {
            // The listener is added before setGraph, so it sees the start destination that
            // setGraph navigates to.
            addOnDestinationChangedListener(destinationListener)
            setGraph(
                    R.navigation.navigation,
                    intentDeeplink?.let { Bundle().apply { putSerializable("arguments.deeplink", it) } }
            )
        }

        // If the start destination is the splash, this call only stores the link in the listener,
        // which replays it on the first non-splash destination. If it is not the splash, the
        // listener has already marked initial navigation done, and the link is routed at once.
        if (intentDeeplink != null) {
            onDeeplink(intentDeeplink)
        }

        scheduleViewModel.getItems().observe(this, Observer {
            mScheduleAdapter.submitList(it)
        })
        scheduleViewModel.getStub().observe(this, Observer {
            mScheduleAdapter.setRightStub(it)
        })

        // A null isPlaying value, meaning no state yet, also skips the refresh, because only an
        // explicit false passes the check.
        timeTickReceiver.time.observe(this, Observer {
            if (viewModel.isPlaying.value == false) {
                scheduleViewModel.refresh()
            }
        })

        viewModel.playerMode
                .observe(this, Observer {
                    RemoteLogHolder.debug("MediaManager", "StateStore: $it")
                })

        // Each update result shows a long snackbar; its button runs SnackbarActionListener.
        viewModel.getUpdateResult().observe(this, Observer {
            val snackBarActionListener = SnackbarActionListener()
            showSnackbar(
                    getString(R.string.caption_update_snack_message_update_loaded),
                    Snackbar.LENGTH_LONG,
                    R.string.caption_update_snack_message_button_update,
                    snackBarActionListener
            )
        })
    }

    /**
     * showSnackbar calls screenState.apply() on show and on dismiss, so this visibility is
     * recomputed whenever the snackbar count changes.
     */
    override fun applyState(state: PlayerHost.ControlState) {
        super.applyState(state)

        inAppPipLayout.setVisible(state.animating && snackbarCount == 0)
    }

    /**
     * On a tablet in the cards screen, the current orientation is locked with the user-rotation
     * variant. On a phone, every destination except home, channel, category and serial is locked
     * to portrait. Everything else is unspecified. For example, a phone on search gets PORTRAIT,
     * and a phone on channel gets UNSPECIFIED.
     */
    override fun getOrientationFor(destinationId: Int): Int =
            if (destinationId == R.id.tinder_fragment && isTablet()) {
                if (isLandscape()) {
                    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                }
            } else if (!isTablet()
                    && destinationId != R.id.home
                    && destinationId != R.id.channel
                    && destinationId != R.id.category
                    && destinationId != R.id.serial
            ) {
                //  Phone
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onStart() {
        super.onStart()

        timeTickReceiver.register(this)
        pipActionReceiver.register(this, pipActionsHandler)

        // When the activity starts while already in PiP, the player is put back into the landscape
        // container; enterPictureInPictureMode needs API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && isInPictureInPictureMode
        ) {
            showPlayer()
        }
    }

    override fun onStop() {
        super.onStop()

        timeTickReceiver.unregister(this)
        pipActionReceiver.unregister(this)
    }

    /**
     * Leaving the app, for example via the home button, switches to PiP only while playing
     * and the account's picture-in-picture switch is on.
     */
    override fun onUserLeaveHint() {
        enterPipIfPlaying()
    }

    /**
     * Makes the landscape container visible and moves the player layout into the wrapper widget.
     * PiP entry and onStart both use it.
     */
    fun showPlayer() {
        landscapeContainer.setVisible(true)
        playerWrapperWidget.attachPlayer(playerLayout)
    }

    inner class ScheduleItemClickListener :
            AbstractAdapter.OnBindListener, ScheduleListAdapter.ScheduleMixedListener {

        /**
         * A missing video only shows a toast. A playable one plays, and then the sheet is toggled
         * through the same path as tapping the mini player.
         */
        override fun onVideoClick(v: View, item: ScheduleVideoItem) {
            if (isVideoPlayable(item.video)) {
                playVideoInFragment(item.video)
                onViewClicked(R.id.in_app_pip_item)
            }
        }

        /**
         * A long press behaves exactly like a click.
         */
        override fun onVideoLongClick(v: View, item: ScheduleVideoItem) {
            onVideoClick(v, item)
        }

        override fun onMoreClick(v: View, item: ScheduleMore) {
            scheduleViewModel.loadMore(item)
        }

        /**
         * Tapping the stub passes true to reloadPlaylist, while binding calls it with no argument.
         */
        override fun onStubClick(v: View, item: Stub) {
            scheduleViewModel.reloadPlaylist(true)
        }

        /**
         * Runs on every bind of any item, whatever the adapter, data or position.
         */
        override fun onBind(adapter: Any?, data: Any?, position: Int, viewHolder: ItemViewHolder<*>) {
            scheduleViewModel.reloadPlaylist()
        }
    }

    /**
     * The first resumed child of the nav host that is a PlaylistItemListener shows the item in its
     * own screen. When there is none, the view model plays the video directly.
     */
    fun playVideoInFragment(video: PlaylistItem) {
        mHost.childFragmentManager.fragments
                .firstOrNull { it.isResumed && it is PlaylistItemListener }
                .let { it as? PlaylistItemListener }
                ?.showItem(video)
                ?: (viewModel.playVideo(video))
    }


    /**
     * The host fragment and the view model both learn the new mode. Entering PiP also shows the
     * player, but leaving PiP does not hide it here.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        mHost.onPictureInPictureModeChanged(isInPictureInPictureMode)
        viewModel.setPipMode(isInPictureInPictureMode)

        if (isInPictureInPictureMode) {
            showPlayer()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs for every request code; this activity itself reacts only to the sign-in
        // request code.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The mail sign-in page's answer. Result 3 reports an error and then finishes. Any
            // other result that is not OK only finishes.
            MailRuAuthSdk.REQUEST_CODE -> {
                when (resultCode) {
                    RESULT_OK -> {
                        viewModel.onLoginSuccess()
                    }
                    3 -> {
                        viewModel.onLoginError()
                        viewModel.onLoginFinished()
                    }
                    else -> {
                        viewModel.onLoginFinished()
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        // While the sheet is expanded, back collapses it and consumes the event, so it does not
        // leave the screen.
        if (inAppPipLayout.isExpanded()) {
            inAppPipLayout.togglePip()
            return
        }

        super.onBackPressed()
    }

    // The activity's own clicks (the layouts' defaultClickHandler); the rest go to the screens.
    override fun onViewClicked(id: Int) {
        when (id) {
            R.id.profile -> openAccount()
            // The item tap and pip_collapse both toggle the sheet, while pip_expand always expands
            // it.
            R.id.in_app_pip_item -> inAppPipLayout.togglePip()

            R.id.play -> viewModel.performAction(PlayerActions.play)
            R.id.pause -> viewModel.performAction(PlayerActions.pause)
            R.id.skip_next -> viewModel.performAction(PlayerActions.next)
            R.id.pip_expand -> inAppPipLayout.expandSheet()
            R.id.pip_collapse -> inAppPipLayout.togglePip()

            R.id.in_app_pip -> {
                // Tapping the mini player itself navigates to home.
                mNavigationController.navigate(R.id.home)
            }

            else -> super.onViewClicked(id)
        }
    }

    // The login dialog's cancel; the splash (its own listener) goes on by itself.
    override fun onDialogDismissed() {
    }

    /**
     * Only a true value acts: it stops playback and opens the cards. False and null are ignored.
     * The observer is in place before the sign-in is launched.
     */
    override fun onMailLoginClicked() {
        // One observer at a time: a repeated click replaces the earlier one.
        tinderState?.removeObservers(this)
        tinderState = viewModel.observeTinderState()
        // The !! cannot fail, because tinderState was assigned on the line above.
        tinderState!!.observe(this, Observer {
            if (it == true) {
                viewModel.stopPlayback()
                mNavigationController.navigate(R.id.tinder_fragment)
            }
        })
        startMailRuLogin()
    }

    /**
     * Keeps the LiveData of the last click, so the next click can remove its observer.
     */
    private var tinderState: LiveData<Boolean>? = null

    class ScheduleItemDecoration(
            private val sameSectionOffset: Int,
            private val differentSectionOffset: Int) : RecyclerView.ItemDecoration() {
        /**
         * Compares the item before position with the item at it. Two BaseScheduleItem values in
         * the same category get the small offset; anything else, such as the item after a
         * ScheduleMore or a Stub, gets the larger one. The cast assumes the recycler uses the
         * schedule adapter.
         */
        protected fun getTopOffset(rv: RecyclerView, position: Int): Int {
            val adapter = rv.adapter as ScheduleListAdapter
            val prev = adapter.getItem(position - 1)
            val next = adapter.getItem(position)
            return if (prev is BaseScheduleItem
                    && next is BaseScheduleItem
                    && prev.category == next.category
            ) {
                sameSectionOffset
            } else {
                differentSectionOffset
            }
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Position 0 gets no top offset, and NO_POSITION (-1) is skipped too, so getTopOffset
            // never reads index -1.
            if (position > 0) {
                outRect.top = getTopOffset(parent, position)
            }
        }
    }

    /**
     * A not-found video shows a toast and returns false; callers then do nothing with it.
     */
    protected fun isVideoPlayable(video: PlaylistItem): Boolean {
        if (video.isNotFound) {
            showToastById(R.string.text_video_not_found)
        }

        return !video.isNotFound
    }

    /**
     * The source is bound before navigating, so the login screen opens with it already set.
     * fullscreen_mode reflects whether the screen is landscape now.
     */
    fun openLogin(source: ValueHolder) {
        viewModel.bindSource(source)
        mNavigationController.navigate(
                R.id.login,
                bundleOf("fullscreen_mode" to isLandscape())
        )
    }


    /**
     * When the back-handling fragment is already at this destination, it is popped first, so a
     * repeat navigation replaces it instead of stacking a copy; one that already holds the same
     * deeplink (the splash opens the launch link's screen with it) stays. Account always goes
     * through openAccount so the pincode check applies, and the bundle is dropped.
     */
    fun navigateTo(destinationId: Int, bundle: Bundle? = null) {
        val current = mNavigationController.currentBackStackEntry
        if (current?.destination?.id == destinationId) {
            val deeplink = AbstractFragment.getDeeplink(bundle)
            // For example, if the current screen is serial holding link D and a bundle with D
            // arrives, nothing happens. With a null bundle the deeplink is null, so the screen is
            // popped and opened again.
            if (deeplink != null && deeplink == AbstractFragment.getDeeplink(current.arguments)) return
            mNavigationController.popBackStack()
        }
        if (destinationId == R.id.account) {
            openAccount()
        } else {
            mNavigationController.navigate(destinationId, bundle)
        }
    }

    /**
     * The cards' end where no screen beside them hears it (opened from the feed's banner or after a
     * sign-in): back to the screen below them, playing again.
     */
    override fun onCardsFinished() {
        // The pop is inclusive, so the cards screen itself is removed, and playback resumes on the
        // screen below it.
        mNavigationController.popBackStack(R.id.tinder_fragment, true)
        viewModel.play()
    }

    override fun openSupport() {
        mNavigationController.navigate(R.id.support_service)
    }

    override fun addDismissListener(dialog: DismissibleDialog) {}
    override fun removeDismissListener(dialog: DismissibleDialog) {}

    inner class DestinationChangeListener : NavController.OnDestinationChangedListener {
        private var initialNavigationDone = false
        private var pendingDeeplink: Deeplink? = null

        fun isInitialNavigationDone() = initialNavigationDone
        fun setPendingDeeplink(deeplink: Deeplink) {
            pendingDeeplink = deeplink
        }

        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            // Flips only once, on the first destination other than the splash, and replays the one
            // stored link at that moment.
            if (destination.id != R.id.splash && !initialNavigationDone) {
                initialNavigationDone = true
                pendingDeeplink?.let {
                    onDeeplink(it)
                    pendingDeeplink = null
                }
            }
            // Opening a dialog, or leaving one, keeps the orientation of the screen underneath.
            // Only moves between two non-dialog destinations recompute it.
            if (destination.navigatorName != "dialog" && pendingCurrentDestination?.navigatorName != "dialog") {
                updateOrientation(destination.id)
            }
            // Updated on every change, dialogs included, so the next call compares against the
            // latest destination.
            pendingCurrentDestination = destination
        }
    }

    /**
     * Before initial navigation the link goes into a single slot, so a second link replaces the
     * first.
     */
    override fun onDeeplink(deeplink: Deeplink) {
        val initialNavigationDone = destinationListener.isInitialNavigationDone()
        if (initialNavigationDone) {
            super.onDeeplink(deeplink)
        } else {
            destinationListener.setPendingDeeplink(deeplink)
        }
    }

    override fun navigateToDeeplink(deeplink: Deeplink) {
        handleDeeplink(deeplink)
    }

    /**
     * Returns true when the link's first segment is known, and false when it is unknown or
     * missing. review and login return true without navigating, because handleDeeplinkAction opens
     * their screens. The account group goes through navigateTo's account branch, which drops this
     * bundle.
     */
    protected fun routeDeeplink(deeplink: Deeplink): Boolean {
        // The first segment names the screen, as the splash reads it.
        when (deeplink.getFirstSegment() ?: return false) {
            "watch" -> {
                // Only a positive seriesId opens the serial screen. A missing, zero or negative
                // one goes to home with the link attached; for example, seriesId=0 leads to home.
                return if (deeplink.getLongParam("seriesId")?.let { it > 0 } == true) {
                    navigateTo(
                            R.id.serial,
                            Bundle().also { AbstractFragment.putDeeplink(it, deeplink) }
                    )
                    true
                } else {
                    navigateTo(R.id.home, Bundle().also { AbstractFragment.putDeeplink(it, deeplink) })
                    true
                }
            }
            "channel" -> {
                navigateTo(
                        R.id.channel,
                        Bundle().also { AbstractFragment.putDeeplink(it, deeplink) }
                )
            }
            "review" -> {
                // handleDeeplinkAction
            }
            "account", "history", "favorites", "discommends" -> {
                navigateTo(R.id.account, Bundle().also { AbstractFragment.putDeeplink(it, deeplink) })
                return true
            }
            "search" -> {
                navigateTo(
                        R.id.search,
                        Bundle().also {
                            // The q parameter is stored as the search query next to the link
                            // itself.
                            OpenSearchFragment.putQuery(it, deeplink.getParam("q"))
                            AbstractFragment.putDeeplink(it, deeplink)
                        }
                )
            }
            "login" -> {
                // handleDeeplinkAction
            }
            else -> {
                return false
            }
        }
        return true
    }

    fun handleDeeplink(deeplink: Deeplink) {
        // A link must be non-null and a screen link, or it is ignored.
        if (!isDeeplinkValid(deeplink)) return
        RemoteLogHolder.debug(TAG, "handleDeeplink: ${deeplink.uri}")

        // The order is playback first, then the review or login screen, then routing to a screen;
        // an unrouted link falls back to home unless home is already current.
        handleWatchDeeplink(deeplink)

        if (handleDeeplinkAction(deeplink)) {
            // Once an action screen has opened, the intent's data is cleared, so the intent no
            // longer carries the link.
            intent.data = null
        }
        if (!routeDeeplink(deeplink)) {
            if (mNavigationController.currentDestination?.id == R.id.home) {
                return
            }

            navigateTo(R.id.home)
        }
    }

    /**
     * Returns true only after it opens review or login. Any other or missing first segment returns
     * false.
     */
    protected fun handleDeeplinkAction(deeplink: Deeplink): Boolean {
        return when (deeplink.getFirstSegment() ?: return false) {
            "review" -> {
                openReview()
                true
            }
            "login" -> {
                openLogin(Sources.deeplink)
                true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Only watch links are handled. The return value tells whether the link was a watch link, not
     * whether anything played.
     */
    protected fun handleWatchDeeplink(deeplink: Deeplink): Boolean {
        when (deeplink.getFirstSegment() ?: return false) {
            "watch" -> {}
            else -> return false
        }

        // without a series the video id comes from the path
        if (deeplink.getLongParam("seriesId") == null) {
            // The second path segment is parsed as the video id and may be null. With any seriesId
            // present, even 0, nothing plays here, and routeDeeplink picks the screen instead.
            val data = deeplink.getSegment(1).parseLongOrNull()
            viewModel.playDeeplink(data)
        }
        return true
    }

    inner class SnackbarActionListener : View.OnClickListener {
        /**
         * The update snackbar's button cancels updates.
         */
        override fun onClick(v: View?) {
            viewModel.cancelUpdates()
        }
    }

    override fun showSnackbar(message: CharSequence, duration: Int, actionTextRes: Int, action: View.OnClickListener) {
        // The snackbar is anchored to the content root, so it appears over whatever screen is
        // showing.
        val snackBar = Snackbar.make(findViewById<View>(android.R.id.content)!!, message, duration)
        snackBar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)

                // A dismiss without a matching show would push the count below zero; it is floored
                // at 0, so applyState cannot hide the mini player for good.
                snackbarCount--

                if (snackbarCount < 0) snackbarCount = 0
                screenState.apply()
            }

            override fun onShown(transientBottomBar: Snackbar?) {
                super.onShown(transientBottomBar)
                snackbarCount++
                screenState.apply()
            }
        })
        // An action text of 0 means the snackbar has no button.
        if (actionTextRes != 0) {
            snackBar.setAction(actionTextRes, action)
        }
        snackBar.show()
    }

    /**
     * Hands this activity to the sign-in SDK; onActivityResult handles results that carry
     * MailRuAuthSdk.REQUEST_CODE.
     */
    fun startMailRuLogin() {
        MailRuAuthSdk.getInstance().a(this)
    }

    /**
     * Passes touches that land on the sheet's empty area, where no list item is under the finger,
     * to the widget beneath. It registers itself with the recycler as both touch and scroll
     * listener.
     */
    class TouchPassthroughListener constructor(
            private val recycler: RecyclerView,
            private val destination: View) : RecyclerView.OnScrollListener(),
            RecyclerView.OnItemTouchListener {

        init {
            recycler.addOnItemTouchListener(this)
            recycler.addOnScrollListener(this)
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)

            // actually, finding touch out of the list is enough.
            if (child == null) {
                // While the list is idle the event goes through unchanged. While it scrolls, the
                // widget gets a cancelled copy instead, so any gesture it started is dropped. The
                // copy is recycled after dispatch.
                if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    destination.dispatchTouchEvent(e)
                } else {
                    MotionEvent.obtain(e)
                            .apply { action = MotionEvent.ACTION_CANCEL }
                            .apply { destination.dispatchTouchEvent(this) }
                            .apply { recycle() }
                }
            }

            // Never intercepts, so the list keeps handling its own touches.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }

    protected fun isDeeplinkValid(deeplink: Deeplink?): Boolean {
        return deeplink != null && deeplink.isScreen()
    }

    /**
     * Maps the PiP action strings to player calls; any other string is ignored.
     */
    private val pipActionsHandler: (action: String) -> Unit = {action ->
        when(action){
            "PIP_PLAY" -> {
                viewModel.play()
            }
            "PIP_PAUSE" -> {
                viewModel.pause()
            }
            "PIP_NEXT" -> {
                viewModel.skipNext()
            }
            "PIP_PREV" -> {
                viewModel.skipPrevious()
            }
        }
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
