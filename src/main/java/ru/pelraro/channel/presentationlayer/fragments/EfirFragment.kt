/*
 * Shows a live TV guide screen: a horizontal channel list with program schedules, a date chooser,
 * a player area and, on tablets only, a favourites grid. Most channels play as a web page in an
 * embedded WebView; channels flagged bySmotri use the inherited player container instead, and the
 * WebView is blanked. Data arrives from EfirViewModel observers that switch shimmers, lists and
 * the date chooser between loading, idle and error states. The first successful channel list load
 * registers the program observer and opens the starting channel. Favouriting while signed out
 * stores the channel until the login dialog is dismissed with a signed-in account.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.EXTRA_EVENT_ALL_DAY
import android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME
import android.provider.CalendarContract.EXTRA_EVENT_END_TIME
import android.provider.CalendarContract.Events
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.businesslayer.exception.EfirFavoriteAdd
import ru.pelraro.channel.businesslayer.exception.EfirFavoriteLoad
import ru.pelraro.channel.businesslayer.exception.EfirFavoriteRemove
import ru.pelraro.channel.businesslayer.exception.EfirMainException
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirChannel.Program
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.Sources
import ru.pelraro.channel.presentationlayer.adapters.EfirChannelsAdapter
import ru.pelraro.channel.presentationlayer.adapters.FavoriteChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.ContentPlaceholderHolder
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.dialogs.AbstractProgramDialogInterface
import ru.pelraro.channel.presentationlayer.models.EfirViewModel
import ru.pelraro.channel.presentationlayer.openWebPageInCustomTabs
import ru.pelraro.channel.presentationlayer.widgets.DateChooserWidget
import ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper
import ru.pelraro.channel.presentationlayer.widgets.ShimmerWidget
import ru.pelraro.channel.presentationlayer.widgets.extensions.gridLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.recycler.decorations.RecyclerDecorations
import ru.pelraro.channel.presentationlayer.widgets.setInvisible
import ru.pelraro.channel.presentationlayer.widgets.setVisible

/**
 * Also handles callbacks from the program dialog (calendar reminder, links) and from the login
 * dialog.
 */
class EfirFragment : AbstractVideoSubFragment<EfirViewModel>(
    EfirViewModel::class,
    Screens.efir,
    R.id.efir_tv
), AbstractProgramDialogInterface.IListener, LoginDialog.IListener {

    companion object {
        /**
         * The key written here is the one read in onViewCreated. A null channel gives null
         * arguments, so the screen opens the last channel in the list.
         */
        fun createArguments(efirChannel: EfirChannel?): Bundle? {
            return if (efirChannel != null)
                bundleOf("efiir_channel_id" to efirChannel.id)
            else
                null
        }
    }

    /**
     * Channel the user tried to favourite while signed out. It is set by onFavoriteClick and saved
     * and cleared by onDialogDismissed only once the account is in a success state.
     */
    private var pendingChannel: EfirChannel? = null

    /**
     * Created on first use through lazyUi; onViewCreated attaches it to a list only on tablets.
     */
    protected val adapterFavorites: FavoriteChannelAdapter
            by lazyUi { FavoriteChannelAdapter(layoutInflater, FavoritesListener()) }

    /**
     * Receives channel info from the view model and the tablet flag once, when it is created.
     */
    protected val adapterChannels: EfirChannelsAdapter
            by lazyUi {
                EfirChannelsAdapter(
                    layoutInflater,
                    ChannelsListener(),
                    viewModel.getChannelInfo(),
                    isTablet
                )
            }

    /**
     * Detaches the inherited title view from its parent and clears the reference, so this screen
     * shows no list title.
     */
    override fun createViewHolder(view: View): ViewHolder = ViewHolder(view).apply {
        recyclerTitle?.parent.let { it as? ViewGroup }?.removeView(recyclerTitle)
        recyclerTitle = null
    }

    /**
     * Every lookup uses !!, so the layout inflated in inflateView must contain all these ids, or
     * building the holder throws.
     */
    inner class ViewHolder(view: View) : AbstractVideoSubFragment<EfirViewModel>.ViewHolder(view) {
        val webView: WebView = view.findViewById<WebView>(R.id.web_view)!!
        val webViewStub: View = view.findViewById<View>(R.id.web_view_stub)!!
        val stubAction: View = view.findViewById<View>(R.id.stub_action)!!
        val scrollView: View = view.findViewById<View>(R.id.scroll_view)!!
        val dateChooser: DateChooserWidget = view.findViewById<DateChooserWidget>(R.id.date_chooser)!!
        val playerShimmer: ShimmerWidget = view.findViewById<ShimmerWidget>(R.id.player_shimmer)!!
        val channelShimmer: ShimmerWidget = view.findViewById<ShimmerWidget>(R.id.channel_shimmer)!!
        val favouritesShimmer: ShimmerWidget = view.findViewById<ShimmerWidget>(R.id.shimmer_favourites)!!
        val channelsRecycler: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_channels)!!
        val favoritesRecycler: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_favorites_channels)!!
    }

    /**
     * The cast holds because createViewHolder always builds this subclass.
     */
    fun holder(): ViewHolder = viewHolderOrThrow() as ViewHolder

    /**
     * When no channel is selected the check is false, so the frame layout is toggled directly, as
     * for any channel that is not bySmotri.
     */
    override fun setFrameRateVisible(visible: Boolean) {
        val isBySmotri = viewModel.getCurrentChannel()?.bySmotri == true
        if (isBySmotri) {
            super.setFrameRateVisible(visible)
        } else if (!isBySmotri) {
            setVisible(frameLayout, visible)
        }
    }

    override fun onResume() {
        super.onResume()
        // The corner radius is applied again on every resume, not only once at view creation.
        applyWebViewRadius()
    }

    private fun applyWebViewRadius() {
        val radius = resources.getDimension(R.dimen.efir_tv_web_view_player_radius)
        OutlineClipper.clipRadius(holder().webView, radius)
    }

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflateLayout(inflater, container, R.layout.content_efir)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The WebView clients must be installed before a channel can load a page into it.
        setupWebView()

        viewModel.refreshSchedule()

        setVisible(holder().infoButton, false)

        // handleBack does nothing, so this button is the only place on the screen that stops the
        // view model updates.
        holder().closeButton.setOnClickListener {
            popBackOrNavigateHome()
            viewModel.stopUpdates()
        }
        holder().titleView.text = getString(R.string.efir_tv)

        // The favourites grid, its shimmer and the playlist-driven stub refresh exist only on
        // tablets.
        if (isTablet) {
            setVisible(holder().favoritesRecycler, true)

            holder().favoritesRecycler.apply {
                layoutManager = createChannelsLayoutManager()
                adapter = adapterFavorites
                setPreserveFocusAfterLayout(false)
            }

            viewModel.channelListUpdates.observe(viewLifecycleOwner) {
                when (it.state) {
                    LoadableWrapper.States.IDLE -> {
                        setVisible(holder().favouritesShimmer, false)
                        setVisible(holder().favoritesRecycler, true)
                        adapterFavorites.submitList(it.value)
                    }
                    LoadableWrapper.States.ERROR -> {
                        // Errors show a snackbar whose retry action runs RetryClickListener; the
                        // list and shimmer stay as they were.
                        showSnackbarIn(
                            getErrorMessage(it.error),
                            -1,
                            R.string.app_retry_more,
                            RetryClickListener(),
                            view
                        )
                    }
                    LoadableWrapper.States.LOADING -> {
                        setVisible(holder().favouritesShimmer, true)
                        setVisible(holder().favoritesRecycler, false)

                    }
                    else -> Unit
                }
            }
            // Captured by the observer below, so the stub refresh runs only when the current
            // playlist item changes, not on every playlist emission.
            var lastPlayingItem: PlaylistItem? = null
            viewModel.playlist.observe(viewLifecycleOwner) {
                val newItem = it.getCurrentItem()
                if (lastPlayingItem != newItem) {
                    lastPlayingItem = newItem
                    adapterFavorites.refreshStub()
                }
            }
        }

        holder().channelsRecycler.apply {
            layoutManager = linearLayoutManager(context, RecyclerView.HORIZONTAL, onlyIfEnoughContent = false)
            adapter = adapterChannels

            RecyclerDecorations.addDefaults(this)
        }
        // Ensures the program observer is registered once and the starting channel is opened once;
        // later idle emissions only resubmit the list.
        var firstTimeLoad = true
        viewModel.getChannelList().observe(viewLifecycleOwner) {
            when (it.state) {
                LoadableWrapper.States.IDLE -> {
                    holder().dateChooser.isEnabled = true
                    setInvisible(holder().channelsRecycler, false)
                    setVisible(holder().channelShimmer, false)
                    adapterChannels.submitList(it.value)
                    if (firstTimeLoad) {
                        observePrograms()
                        firstTimeLoad = false
                        // Opens the channel whose id came in the arguments. If there is no id, or
                        // no channel with that id, it falls back to the last channel in the list.
                        // An empty list loads no channel.
                        val channel = run {
                            val id = arguments?.get("efiir_channel_id")
                            // An idle state is expected to carry a non-null list; a null value
                            // throws here.
                            val value = it.value!!
                            if (id != null)
                                value.find { id == it.id } ?: value.lastOrNull()
                            else
                                value.lastOrNull()
                        }
                        channel?.let { loadChannel(it) }
                        // The player shimmer is hidden after the first load, or on an error,
                        // whichever comes first.
                        setVisible(holder().playerShimmer, false)
                    }
                }
                LoadableWrapper.States.ERROR -> {
                    setVisible(holder().playerShimmer, false)
                }
                // setInvisible keeps the list's space in the layout while its shimmer shows, and
                // the date chooser cannot be used until channels arrive.
                LoadableWrapper.States.LOADING -> {
                    holder().dateChooser.isEnabled = false
                    setInvisible(holder().channelsRecycler, true)
                    setVisible(holder().channelShimmer, true)
                }
                else -> Unit
            }
        }

        viewModel.dates.observe(viewLifecycleOwner) {
            // The selection index comes from the same list, using the first date flagged as
            // selected.
            holder().dateChooser.setSelection(findSelectedDateIndex(it))
            holder().dateChooser.setDates(it)
        }

        holder().dateChooser.setListener(DateListener())
    }

    /**
     * The swipe refresher starts only when this returns false. NO_POSITION is -1, so each check
     * asks whether that view can scroll up. A non-zero app bar offset also counts as able to
     * scroll, so pulling down first expands the app bar.
     */
    override fun canChildScrollUp(
        refresher: SwipeRefreshLayout,
        child: View
    ): Boolean = if (appBarListener.verticalOffset != 0 || (holder().channelsRecycler.canScrollVertically(
            RecyclerView.NO_POSITION
        ) || holder().channelsRecycler.canScrollVertically(
            RecyclerView.NO_POSITION
        ))
    )
        true
    else
        holder().scrollView.canScrollVertically(RecyclerView.NO_POSITION)
                || holder().favoritesRecycler.canScrollVertically(RecyclerView.NO_POSITION)

    override fun onRefreshRequested(refresher: SwipeRefreshLayout) {
        super.onRefreshRequested(refresher)
        // A pull to refresh restarts the view model updates after the base class handling.
        viewModel.startUpdates()
    }

    /**
     * If the account is still not signed in, the pending channel is kept, so a later dismissal can
     * save it. A missing account value counts as signed out.
     */
    override fun onDialogDismissed() {
        pendingChannel?.let { channel ->
            if (viewModel.account.value?.isSuccessState ?: false) {
                viewModel.saveChannel(channel)
                pendingChannel = null
            }
        }
    }

    protected fun observePrograms() {
        // Each new program set is handed to the channel adapter, which draws the schedules inside
        // the channel rows.
        viewModel.programs.observe(viewLifecycleOwner) { programs -> adapterChannels.setPrograms(programs) }
    }

    /**
     * Tablets get a two-column grid, phones a horizontal list. It needs an attached context, or
     * the !! throws.
     */
    protected fun createChannelsLayoutManager(): LinearLayoutManager {
        val context = context!!
        return if (isTablet) {
            gridLayoutManager(context, 2)
        } else {
            linearLayoutManager(context, RecyclerView.HORIZONTAL)
        }
    }

    /**
     * JavaScript and playback without a user gesture let the player page start on its own. The
     * transparent background lets the clipped corners show, and the stub's button reloads the
     * current page after an error.
     */
    protected fun setupWebView() = holder().webView.run {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        setBackgroundColor(Color.TRANSPARENT)
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        webChromeClient = FullscreenChromeClient(FullscreenHost())
        webViewClient = PageClient()
        holder().stubAction.setOnClickListener { reload() }
    }

    /**
     * Besides retrying the load, it shows the player container again and blanks and hides the
     * WebView. The next loadChannel then loads the player URL again, because the current URL no
     * longer matches it.
     */
    inner class RetryClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            viewModel.retryLoad()
            setInvisible(holder().containerView, false)
            holder().webView.loadUrl("about:blank")
            setVisible(holder().webView, false)
        }
    }

    /**
     * about:blank marks a cleared player, so loading it never makes the WebView visible.
     */
    inner class PageClient : WebViewClient() {
        /**
         * Reset at each page start and set by any reported resource error. A page that had an
         * error therefore finishes without hiding the stub.
         */
        private var hasError = false

        override fun onPageFinished(view: WebView?, url: String?) {
            if (!hasError && url != "about:blank") {
                setVisible(holder().webView, true)
                setVisible(holder().webViewStub, false)
            }
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            hasError = false
            if (url != "about:blank") {
                setVisible(holder().webView, true)
            }
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            hasError = true
            setVisible(holder().webView, false)
            setVisible(holder().webViewStub, true)
            super.onReceivedError(view, request, error)
        }
    }

    inner class FullscreenHost : FullscreenChromeClient.FullscreenCallbacks {
        /**
         * The fragment's frame layout must exist while a page is in fullscreen, or the !! throws.
         */
        override fun getContainer(): FrameLayout = frameLayout!!

        /**
         * Fullscreen is set on the fragment and landscape on the view model, and exit undoes both,
         * so the two stay paired.
         */
        override fun enterFullscreen() {
            setFullscreen(true)
            viewModel.setLandscape(true)
        }

        override fun exitFullscreen() {
            setFullscreen(false)
            viewModel.setLandscape(false)
        }

    }

    /**
     * For web channels the WebView shows and the player container hides. The page is loaded only
     * when its URL differs from the current one, so tapping the playing channel again does not
     * restart it. For bySmotri channels the container shows, the WebView is blanked and hidden,
     * and the error stub is hidden.
     */
    private fun loadChannel(channel: EfirChannel) {
        viewModel.selectChannel(channel)
        val isLiveViewVisible = !channel.bySmotri
        setVisible(holder().webView, isLiveViewVisible)
        setInvisible(holder().containerView, isLiveViewVisible)
        if (!channel.bySmotri && holder().webView.url != channel.playerUrl) {
            holder().webView.loadUrl(channel.playerUrl)
        }

        if (channel.bySmotri) {
            holder().webView.loadUrl("about:blank")
            setVisible(holder().webViewStub, false)
        }
    }

    /**
     * A null or unlisted error maps to the general message, as EfirMainException does.
     */
    protected fun getErrorMessage(error: Throwable?): String {
        return getString(
            when (error) {
                is EfirMainException -> R.string.efir_general_exception_main
                is EfirFavoriteAdd -> R.string.efir_general_exception_favorite_add
                is EfirFavoriteRemove -> R.string.efir_general_exception_favorite_remove
                is EfirFavoriteLoad -> R.string.efir_general_exception_favorite_load
                else -> R.string.efir_general_exception_main
            }
        )
    }

    protected fun setPendingChannel(channel: EfirChannel) {
        pendingChannel = channel
    }

    override fun onLinkClicked(url: String) {
        // An empty link is ignored.
        if (url.isNotEmpty()) openWebPageInCustomTabs(url)
    }

    override fun onMailLoginClicked() {
        (activity as? LoginDialog.IListener)?.onMailLoginClicked()
    }

    /**
     * Returns the first selected index, or 0 when none is selected or the list is empty (0..-1 is
     * an empty range). For example, with the second of three dates selected it returns 1.
     */
    protected fun findSelectedDateIndex(dates: List<EfirDate>): Int {
        for (i in 0..dates.size - 1) {
            if (dates[i].isSelected) {
                return i
            }
        }
        return 0
    }

    inner class DateListener : DateChooserWidget.DateSelectionListener {
        override fun onDateSelected(date: EfirDate) {
            viewModel.selectDate(date)
        }
    }

    inner class ChannelsListener : EfirChannelsAdapter.Listener {
        override fun onStubClick(view: View, stub: Stub) = Unit

        /**
         * When signed out, the channel is kept and the login screen opens; the save happens later,
         * in onDialogDismissed.
         */
        override fun onFavoriteClick(efirChannel: EfirChannel) {
            if (viewModel.account.value?.isSuccessState == true) {
                viewModel.saveChannel(efirChannel)
            } else {
                setPendingChannel(efirChannel)
                openLogin(Sources.favourites)
            }
        }

        override fun onChannelClick(efirChannel: EfirChannel) {
            loadChannel(efirChannel)
        }

        /**
         * bySmotri is checked first, so a bySmotri program jumps to its playlist item even when it
         * is live. Other live programs just open their channel, and every remaining program opens
         * the info dialog. A program without a channel only does the playlist step.
         */
        override fun onProgramClick(program: Program) {
            when {
                program.bySmotri -> {
                    selectProgramInPlaylist(program)
                    program.channel?.let { onChannelClick(it) }
                }
                program.isLive -> {
                    program.channel?.let { onChannelClick(it) }
                }
                else -> {
                    navigateToProgramInfo(program)
                }
            }
        }

        protected fun selectProgramInPlaylist(program: Program) {
            // Does nothing when the playlist has no value yet.
            val items = viewModel.playlist.value?.getItems() ?: return
            viewModel.playItemAt(items.indexOf(program.playlistItem))
        }
    }

    /**
     * Tablets show the program info as a dialog and phones as a bottom sheet; both receive the
     * program under the same key.
     */
    protected fun navigateToProgramInfo(program: Program) {
        if (isTablet) {
            findNavController().navigate(
                R.id.program_info_dialog, bundleOf(
                    "arguments.program.info" to program
                )
            )
        } else {
            findNavController().navigate(
                R.id.program_info_dialog_bottom, bundleOf(
                    "arguments.program.info" to program
                )
            )
        }
    }

    inner class FavoritesListener : FavoriteChannelAdapter.Listener {
        override fun onStubClick(view: View, stub: Stub) = Unit

        override fun onChannelClick(efirChannel: EfirChannel) {
            loadChannel(efirChannel)
        }
    }

    /**
     * Moves a page's fullscreen video view into the host's container and reports entering and
     * leaving fullscreen to the host.
     */
    class FullscreenChromeClient(
        private val listener: FullscreenCallbacks
    ) : WebChromeClient() {

        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null

        override fun onShowCustomView(paramView: View, paramCustomViewCallback: CustomViewCallback) {
            // A second show request while a view is already shown hides the current one and
            // ignores the new view.
            if (customView != null) {
                onHideCustomView()
                return
            }
            customView = paramView
            listener.getContainer().visibility = View.VISIBLE
            listener.getContainer().addView(customView)
            customViewCallback = paramCustomViewCallback
            listener.enterFullscreen()
        }

        /**
         * Removes the view and notifies the WebView, then hides the container and leaves
         * fullscreen, returning the state to what it was before onShowCustomView.
         */
        override fun onHideCustomView() {
            listener.getContainer().removeView(customView)
            customViewCallback?.onCustomViewHidden()
            customView = null
            listener.getContainer().visibility = View.GONE
            listener.exitFullscreen()
        }

        interface FullscreenCallbacks {
            fun exitFullscreen()
            fun getContainer(): ViewGroup
            fun enterFullscreen()
        }
    }

    inner class PhoneLayoutStrategy : DefaultLayoutStrategy() {
        /**
         * In fullscreen a phone accepts any orientation except the two portraits; outside
         * fullscreen it accepts only those two. For example, portrait in fullscreen returns false,
         * unless the device is a tablet or a bySmotri channel is playing, which accept any
         * orientation.
         */
        override fun isOrientationAllowed(orientation: Int): Boolean {
            val isLandscape =
                isFullscreen && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            val isPortrait =
                !isFullscreen && (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            return isTablet || viewModel.getCurrentChannel()?.bySmotri == true || isLandscape || isPortrait
        }
    }

    override fun fallbackViewHolder(): RecyclerView.ViewHolder? {
        // Uses the playlist's view holder as the fallback.
        return findPlaylistViewHolder()
    }

    override fun bindContentHolder(viewHolder: RecyclerView.ViewHolder?) {
        // Only a placeholder holder receives the player; other holder types are ignored.
        if (viewHolder is ContentPlaceholderHolder) {
            viewHolder.attachViews(playerLayout, holder().playerWrapper)
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        // On phones, turning to landscape switches both fullscreen and landscape in the view model
        // and rebinds the content holder; tablets ignore orientation changes here.
        if (!isTablet) {
            viewModel.setFullscreen(isLandscape)
            viewModel.setLandscape(isLandscape)

            refreshContentHolder()
        }
    }

    /** Leaving the guide keeps the player as it is; the close button stops the updates itself. */
    override fun handleBack() = Unit

    override fun createLayoutStrategy(): LayoutStrategy {
        return when (isTablet) {
            true -> OpenTabletLayoutStrategy()
            false -> PhoneLayoutStrategy()
        }
    }

    protected fun isIntentResolvable(intent: Intent): Boolean {
        // Returns false without a context or when no activity matches the intent, so startActivity
        // is never called with an intent nothing can handle.
        val packageManager = this.context?.packageManager ?: return false
        val activities = packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        return activities != null && activities.isNotEmpty()
    }

    /**
     * Asks a calendar app to insert a private event, marked free, titled from the program name,
     * with its description attached. The event starts at the selected date's time and ends 24
     * hours later: a start of 1,000 ms gives an end of 86,401,000 ms. Without a calendar app a
     * toast is shown instead.
     */
    override fun onProgramSelected(date: EfirDate, program: Program) {
        val title = String.format(
            getString(R.string.program_notification_button_label_pattern),
            program.name
        )
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(Events.TITLE, title)
            .putExtra(EXTRA_EVENT_ALL_DAY, false)
            .putExtra(EXTRA_EVENT_BEGIN_TIME, date.time)
            .putExtra(EXTRA_EVENT_END_TIME, date.time + DateUtils.HOUR_IN_MILLIS * 24)
            .putExtra(Events.DESCRIPTION, program.description)
            .putExtra(Events.RRULE, "FREQ=WEEKLY;BYDAY=MO")
            .putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE)
            .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE)
        if (isIntentResolvable(intent)) {
            startActivity(intent)
        } else {
            showToastMessage(getString(R.string.calendar_error))
        }
    }

}
