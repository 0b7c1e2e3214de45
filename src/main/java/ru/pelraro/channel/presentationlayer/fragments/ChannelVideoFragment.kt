/*
 * Shows one channel's videos beside the player, with a phone grid or a paged tablet list, plus a
 * single football banner above them. When the activity is created, the channel comes from the
 * navigation arguments or is loaded by the id in a deeplink's second segment. playChannelItem then
 * shows the content, updates channelViewModel and starts playback in viewModel.
 * ChannelItemListener is created in onViewCreated, bound to channelViewModel in onStart and
 * removed in onStop. The current-channel observer updates the title and info button and loads
 * banners once per new channel; BannerController stores them reversed in viewModel and renders
 * whichever banner findActiveBanner returns.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.Locale
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.adapters.ChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.PlaylistChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.GridSpanSizeLookup
import ru.pelraro.channel.presentationlayer.adapters.holders.FootballBannerHolder
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.models.ChannelVideoModel
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.openBrowser
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.createGridLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLayoutManager

class ChannelVideoFragment : AbstractVideoSubFragment<ChannelVideoModel>(ChannelVideoModel::class, Screens.channel, R.id.channel) {

    companion object {}

    /**
     * Expands the app bar and, when a refresher view exists, runs the same path as a swipe
     * refresh, which also reloads the channel and its banners.
     */
    override fun onPrimaryActionClick() {
        expandAppBar()

        viewHolder.refresher?.let(::onRefreshRequested)
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateLayout(inflater, container, R.layout.content_channel)
    }

    override fun onEmptyPlaylist(empty: Boolean) {
        ViewUtils.setVisible(viewHolder.emptyFeedContainer, empty)
    }

    /**
     * In landscape the inline feed_message view tracks emptiness in both directions; in portrait
     * only an empty list produces a toast, and a non-empty list changes nothing.
     */
    override fun updateFeedMessage(empty: Boolean) {
        if (isLandscape) {
            ViewUtils.setVisible(requireView().findViewById(R.id.feed_message), empty)
        } else {
            if (empty) {
                showToastMessage(getEmptyPlaylistMessage())
            }
        }
    }

    override fun reloadContent() {
        super.reloadContent()

        reloadChannelAndBanners()
    }

    override fun setupExtraViews() {
        viewHolder.emptyFeedHint?.text = getString(R.string.caption_playlist_empty_recommedations_title_hint_channel)
        viewHolder.emptyFeedSecondaryActionView?.text = getString(R.string.caption_playlist_empty_recommedations_action_channel)
    }

    /**
     * Joins the generic empty title and the channel-specific hint as "title. hint", using the same
     * hint that setupExtraViews puts into the empty-feed view.
     */
    override fun getEmptyPlaylistMessage(): String {
            return String.format(
                "%s. %s",
                getString(R.string.caption_playlist_empty_recommedations_title),
                getString(R.string.caption_playlist_empty_recommedations_title_hint_channel),
            )
    }

    /**
     * Tablets use the paged ChannelAdapter fed by channelViewModel, and phones use the grid
     * adapter fed by viewModel.playlist.
     */
    override fun createLayoutStrategy(): AbstractVideoFragment<ChannelVideoModel>.LayoutStrategy {
        return if (isTablet) {
            TabletLayoutStrategy()
        } else {
            PhoneLayoutStrategy()
        }
    }

    /**
     * A channel passed in the navigation arguments wins over a deeplink; without arguments at all,
     * nothing is started here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments
        if (args != null) {
            val fragmentArgs = ChannelVideoFragmentArgs.fromBundle(args)
            val deeplink = AbstractFragment.getDeeplink(args)
            val channelId = getDeeplinkChannelId(deeplink)
            if (fragmentArgs.channel != null) {
                playChannelItem(fragmentArgs.channel, fragmentArgs.item)
            } else {
                if (channelId != null) {
                    channelViewModel.getChannelById(channelId).observe(viewLifecycleOwner, object : Observer<LoadableWrapper<Channel>> {
                        override fun onChanged(value: LoadableWrapper<Channel>) {
                            when (value.state) {
                                LoadableWrapper.States.IDLE -> {
                                    // IDLE with no value means the lookup finished without a
                                    // channel, so the screen leaves just as it does on ERROR;
                                    // other states, such as loading, are ignored until a final one
                                    // arrives.
                                    if (value.value == null) {
                                        popBackOrNavigateHome()
                                    } else {
                                        playChannelItem(value.value!!, null)
                                    }
                                }
                                LoadableWrapper.States.ERROR -> {
                                    popBackOrNavigateHome()
                                }
                                else -> {}
                            }
                        }

                    })
                } else {
                    // With arguments but neither a channel nor a usable deeplink id, the screen
                    // leaves after a one-second delay posted on its own view.
                    view!!.postDelayed({
                        popBackOrNavigateHome()
                    }, 1000)
                }
            }
        }
    }

    /**
     * On tablets only, recomputes feed_message after a configuration change; a null playlist
     * counts as not empty, so the message shows only for an existing playlist with zero anchored
     * items, and in portrait the view is left as it was.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (isTablet) {
            val playlist = viewModel.playlist.value
            val items = playlist?.getItemsFromAnchor()
            val empty = playlist != null && items != null && items.size == 0
            if (isLandscape) {
                ViewUtils.setVisible(requireView().findViewById(R.id.feed_message), empty)
            }
        }
    }

    /**
     * Re-renders the banner on each resume so the view matches viewModel.findActiveBanner at that
     * moment.
     */
    override fun onResume() {
        super.onResume()

        bannerController.refreshBannerAdapter()
    }

    /**
     * Binding here and removing in onStop keeps channelViewModel callbacks limited to the started
     * state; the null check covers a start before onViewCreated has created the listener.
     */
    override fun onStart() {
        super.onStart()

        if (channelItemListener != null) {
            channelViewModel.bindSource(channelItemListener!!)
        }
    }

    override fun onStop() {
        super.onStop()

        if (channelItemListener != null) {
            channelViewModel.removeListener(channelItemListener!!)
        }
    }

    /**
     * The listener must exist before layout setup, because TabletLayoutStrategy reads its adapter
     * with a non-null assertion.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        channelItemListener = ChannelItemListener()
        super.onViewCreated(view, savedInstanceState)

        bannerController.bindBannerView(view)

        // lastChannel lives across emissions, so banners load once per distinct channel; for
        // emissions A, A, null, A they load on the first and fourth, because null resets it.
        var lastChannel: Channel? = null
        viewModel.currentChannel.observe(viewLifecycleOwner, object : Observer<Channel> {
            override fun onChanged(channel: Channel?) {
                // A null channel clears the title; names are lowercased with the default locale.
                viewHolderOrThrow().titleView.text = channel?.name?.lowercase(Locale.getDefault())
                viewHolderOrThrow().infoButton.let {
                    ViewUtils.setVisible(
                        it,
                        (!channel?.description.isNullOrBlank())
                    )
                }
                if (lastChannel != channel && channel != null) {
                    viewModel.loadBanners(channel).observe(viewLifecycleOwner) { banners ->
                        bannerController.updateBannerList(banners)
                    }
                }
                lastChannel = channel
            }
        })
    }

    /**
     * Back clears playback by passing a null channel, list and item to startPlayback.
     */
    override fun handleBack() {
        viewModel.startPlayback(null, null, null)
    }

    /**
     * Opens the info dialog with the title, description and share flag under fixed bundle keys,
     * and does nothing while no channel is current.
     */
    override fun onInfoClicked() {
        val channel = viewModel.currentChannel.value
        if (channel != null) {
            val title = getString(R.string.title_channel_info)
            findNavController().navigate(
                R.id.info_dialog,
                bundleOf(
                    "arguments_title" to title,
                    "arguments_text" to channel.description,
                    "arguments_share" to viewModel.shareAvailable.value
                )
            )
        }
    }

    /**
     * Reloads the channel data, asks the model for fresh banners, then re-renders whatever banner
     * is active right now.
     */
    protected fun reloadChannelAndBanners() {
        channelViewModel.reload()
        viewModel.refreshBanners()

        bannerController.refreshBannerAdapter()
    }

    override fun onRefreshRequested(refresher: SwipeRefreshLayout) {
        super.onRefreshRequested(refresher)

        reloadChannelAndBanners()
    }

    /**
     * Index 1 is the second segment, so ["channel", "42"] yields "42"; a deeplink with one segment
     * yields null, which leads to the delayed exit in onActivityCreated.
     */
    protected fun getDeeplinkChannelId(deeplink: Deeplink?): String? {
        return if (deeplink == null || deeplink.segments.size < 2) {
            null
        } else {
            deeplink.getSegment(1)
        }
    }

    /**
     * Expects a current channel to be set when sharing is requested.
     */
    override fun onShareRequested(dismissible: DismissibleDialog) {
        super.onShareRequested(dismissible)

        val channel = viewModel.currentChannel.value
        shareChannel(channel!!)
    }

    /**
     * On failure, a channel-specific error toast is shown and the callback returns; on success,
     * the result goes to shareResult with the hosting activity.
     */
    protected fun shareChannel(channel: Channel) {
        shareHandler.shareChannel(channel) { res ->
            if (res.isFailure) {
                shareHandler.showToast(res, R.string.error_share_generation_channel)
                return@shareChannel
            }

            if (!res.isFailure) {
                shareHandler.shareResult(res, requireActivity())
            }
        }
    }

    /**
     * Shared by the navigation-argument path, the deeplink load and list clicks; item is null when
     * no specific video was chosen.
     */
    protected fun playChannelItem(channel: Channel, item: PlaylistItem?) {
        // The content replaces the loading view once the channel is known. updateChannel runs
        // before startPlayback, so the model already has the channel.
        ViewUtils.setVisible(viewHolderOrThrow().containerView, true)
        ViewUtils.setVisible(viewHolderOrThrow().progressView, false)

        val listData = channelViewModel.getChannelItemList(channel)
        channelViewModel.updateChannel(channel, true)
        viewModel.startPlayback(channel, listData, item)
    }

    /**
     * Phone layout: a grid whose column count comes from resources, showing viewModel.playlist
     * from its anchor with a playlist stub appended.
     */
    protected inner class PhoneLayoutStrategy : DefaultLayoutStrategy() {

        /**
         * Built lazily, on first use during setupLayout, so the fragment's layoutInflater is
         * available by then.
         */
        protected val mRecyclerAdapter: PlaylistChannelAdapter by lazy {
            PlaylistChannelAdapter(layoutInflater, videoListener).apply {
                setBindListener(videoListener)
            }
        }

        override fun setupLayout() {
            viewHolder.recycler.apply {
                val itemsPerRow = resources.getInteger(R.integer.recycler_video_columns)
                val layoutManager = requireContext().createGridLayoutManager(itemsPerRow)
                layoutManager.spanSizeLookup = GridSpanSizeLookup(mRecyclerAdapter, layoutManager)
                this.layoutManager = layoutManager
                adapter = mRecyclerAdapter
                setPreserveFocusAfterLayout(false)
                isFocusableInTouchMode = false
            }

            viewModel.playlist.observe(viewLifecycleOwner, object : Observer<Playlist> {
                override fun onChanged(value: Playlist) {
                    // The shimmer shows only while loading with nothing remaining: remaining 0 and
                    // loading clears the list and detaches the adapter, while remaining 0 and not
                    // loading still submits the list with its stub; the next non-empty emission
                    // reattaches the adapter.
                    val isEmpty = value.getRemainingCount() <= 0 && value.isLoading
                    viewHolder.setShimmerVisible(isEmpty)
                    if (isEmpty) {
                        mRecyclerAdapter.submitList(null)
                        viewHolder.recycler.adapter = null
                    } else {
                        if (viewHolder.recycler.adapter == null) {
                            viewHolder.recycler.adapter = mRecyclerAdapter
                        }
                        val items = value.getItemsFromAnchor()
                        // Stub.addPlaylistStub is given a mutable copy of the anchored items, and
                        // submitList receives a new list instance on every update.
                        val fullValue = ArrayList<AbstractObject>(items)
                        Stub.addPlaylistStub(value, fullValue, true)
                        mRecyclerAdapter.submitList(fullValue)
                    }
                }
            })
        }

        override fun applyLayout() {
            super.applyLayout()

            bannerController.refreshBannerAdapter()
        }
    }

    /**
     * Tablet layout: a linear list using ChannelItemListener's ChannelAdapter, fed by
     * channelViewModel's paged items and its separate stub stream.
     */
    protected inner class TabletLayoutStrategy : OpenTabletLayoutStrategy() {

        override fun setupLayout() {
            val adapter = channelItemListener!!.adapter
            viewHolder.recycler.apply {
                layoutManager = requireContext().createLayoutManager()
                this.adapter = adapter
                setPreserveFocusAfterLayout(false)
                isFocusableInTouchMode = false
            }

            channelViewModel.getListItems().observe(viewLifecycleOwner, object : Observer<PagedList<AbstractObject>> {
                override fun onChanged(value: PagedList<AbstractObject>?) {
                    // The empty-feed view shows only for a non-null empty page list; a null list
                    // hides it.
                    val empty = value != null && value.isEmpty()
                    ViewUtils.setVisible(viewHolder.emptyFeedContainer, empty)
                    adapter.submitList(value)
                }
            })

            channelViewModel.getListStub().observe(viewLifecycleOwner, object : Observer<Stub?> {
                override fun onChanged(value: Stub?) {
                    // The shimmer needs both an empty current list and a pending stub; an empty
                    // list with a stub that is not pending keeps the adapter attached so the stub
                    // itself is shown, and the stub is passed to the adapter either way.
                    val isEmpty = channelViewModel.getListItems().value?.isEmpty() == true && value?.isPending == true
                    viewHolder.setShimmerVisible(isEmpty)
                    if (isEmpty) {
                        viewHolder.recycler.adapter = null
                    } else if (!isEmpty && viewHolder.recycler.adapter == null) {
                        viewHolder.recycler.adapter = adapter
                    }
                    adapter.setStub(value)
                }
            })
        }

        override fun applyLayout() {
            super.applyLayout()

            bannerController.refreshBannerAdapter()
        }
    }

    /**
     * Receives channelViewModel item callbacks while the fragment is started, owns the
     * ChannelAdapter used by the tablet layout, and gets pipHelper.time for its placeholder
     * binding.
     */
    protected inner class ChannelItemListener : ContentPlaceholderBinder(pipHelper.time), ChannelViewModel.ChannelItemsListener {

        val adapter: ChannelAdapter = ChannelAdapter(layoutInflater, this)

        /**
         * An empty item list for a channel makes viewModel reload that channel.
         */
        override fun onItemsLoaded(channel: Channel, items: MutableList<Channel.Item>) {
            if (items == null || items.isEmpty()) {
                viewModel.reloadChannel(channel)
            }
        }

        /**
         * A tapped item starts playing through the same path as navigation, then the app bar
         * expands and viewModel releases downloads.
         */
        override fun onPlaylistItemClick(view: View, channel: Channel, item: PlaylistItem?) {
            playChannelItem(channel, item)
            expandAppBar()
            viewModel.releaseDownloads()
        }

        fun onChannelClick(channel: EfirChannel) {
            // nothing
        }

        fun onBannerClick(view: View, banner: TinderBanner) {
            // nothing
        }

        fun onBannerClick(view: View, banner: AuthBanner) {
            // nothing
        }

        fun onStubClick(view: View, serial: SeasonInfo, stub: Stub) {
        }

        fun onVideoClick(view: View, serial: SeasonInfo, item: PlaylistItem?) {
        }

        fun onStubClick(view: View, item: Selections.Item, stub: Stub) {
        }

        fun onVideoClick(view: View, item: Selections.Item, playlistItem: PlaylistItem?) {
        }

        fun onMoreClick() {
        }
    }

    /**
     * Drives the single banner view: viewModel keeps the banner list and records shows, dismissals
     * and clicks, while this class renders the active banner.
     */
    protected inner class BannerController : FootballBannerHolder.BannerListener {

        private var bannerHolder: FootballBannerHolder? = null

        override fun onBannerShown(view: View, item: Channel.Banner) {
            viewModel.showBanner(item)
        }

        /**
         * Hides the holder at once and records the dismissal in viewModel.
         */
        override fun onBannerClose(view: View, item: Channel.Banner) {
            bannerHolder?.hide()
            viewModel.dismissBanner(item)
        }

        /**
         * Opens leagueName in the browser only when it is present, and a click is recorded only in
         * that case.
         */
        override fun onBannerImageClick(view: View, item: Channel.Banner) {
            if (item.leagueName != null) {
                openBrowser(item.leagueName!!)
                viewModel.clickBanner(item)
            }
        }

        /**
         * Layouts without R.id.banner leave the holder null, which turns every later render and
         * hide into a no-op.
         */
        fun bindBannerView(view: View) {
            val bannerView = view.findViewById<View>(R.id.banner)
            bannerHolder = if (bannerView != null) {
                FootballBannerHolder(bannerView, this)
            } else {
                null
            }
        }

        /**
         * Stores a reversed copy, so [a, b, c] becomes [c, b, a], while null stays null; the
         * banner is re-rendered at once.
         */
        fun updateBannerList(banners: List<Channel.Banner>?) {
            viewModel.setBanners(banners?.toMutableList()?.apply {
                reverse()
            })
            refreshBannerAdapter()
        }

        /**
         * Called on resume, after layout, on reload and on each banner update, so the rendered
         * banner follows the model's active choice.
         */
        fun refreshBannerAdapter() {
            bannerHolder?.renderBanner(viewModel.findActiveBanner())
        }
    }

    /**
     * Null until onViewCreated; onStart, onStop and the tablet layout all read it.
     */
    protected var channelItemListener: ChannelItemListener? = null

    protected val bannerController = BannerController()
}
