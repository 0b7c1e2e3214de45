/*
 * Drives the home screen: a player, a horizontal discovery feed and a schedule strip that groups
 * playlist items into runs of the same category. In onViewCreated the fragment observes the view
 * model's playlist, position, account and profile, and playback progress also feeds showPlaylist,
 * which rebuilds the category items handed to the ScheduleWidget. The ItemClickHandler is both the
 * feed adapter's listener and the channel listener; it is bound to channelViewModel in onStart and
 * removed in onStop. resetFeed clears the handler, reloads the channel and refreshes discovery,
 * and it runs on reload, pull-to-refresh and account or profile changes. Phone and tablet layout
 * strategies both set up the feed through initializeRecyclerInternal.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.features.schedule.objects.CategoryScheduleItem
import ru.pelraro.channel.features.schedule.objects.DetailedPlaylistItem
import ru.pelraro.channel.features.schedule.objects.ScheduleItem
import ru.pelraro.channel.features.schedule.presentationlayer.widgets.ScheduleWidget
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.objects.DetailedPlaylistFactory
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.Sources
import ru.pelraro.channel.presentationlayer.activities.BaseActivity
import ru.pelraro.channel.presentationlayer.adapters.DiscoveryListAdapter
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.VideoViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.createHorizontalLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class VideoFragment : AbstractVideoFragment<VideoViewModel>(VideoViewModel::class, Screens.home) {
    companion object
    protected val mTimeAdapter by lazyUi { TimeAdapter.getInstance(requireContext()) }
    protected val mCategoryRegistry by lazyUi { CategoryRegistry.from(requireContext()) }
    protected val mImageSetter by lazyUi { ImageSetter.from(requireContext()) }
    /**
     * Stays null until onViewCreated, so onStart, onStop and resetFeed reach it only through safe
     * calls.
     */
    private var listener: VideoFragment.ItemClickHandler? = null
    /**
     * Casts the base holder to this fragment's ViewHolder and throws when no view holder exists.
     */
    private fun holder() = viewHolderOrThrow() as ViewHolder
    protected override fun createViewHolder(view: View) = ViewHolder(view)
    protected override fun onPrimaryActionClick() = findNavController().navigate(R.id.search)
    /**
     * The result always comes from the superclass; for the play item this also redraws the
     * schedule at the player's current position.
     */
    override fun isOrientationLocked(itemId: Int): Boolean {
        if (itemId == R.id.play) playCurrent()
        return super.isOrientationLocked(itemId)
    }
    protected override fun reloadContent() = super.reloadContent().also { resetFeed() }
    protected override fun createLayoutStrategy() = if (isTablet) TabletLayoutStrategy() else PhoneLayoutStrategy()
    override fun onRefreshRequested(refresher: SwipeRefreshLayout) = super.onRefreshRequested(refresher).also { resetFeed() }
    /**
     * Redraws the schedule on every progress tick and requires the playlist LiveData to already
     * hold a value, since it is read with !!.
     */
    override fun onProgress(position: Long, duration: Long) {
        super.onProgress(position, duration)
        showPlaylist(viewModel.playlist.value!!, position)
    }
    override fun updatePlayerMode(mode: PlayerModes) = super.updatePlayerMode(mode).also { playCurrent() }

    /**
     * Sets home-specific texts on the empty-feed hint and main action and hides the secondary
     * action.
     */
    override fun setupExtraViews() {
        holder().emptyFeedHint?.text = getString(R.string.caption_playlist_empty_recommedations_title_hint_home)
        holder().emptyFeedMainActionView?.text = getString(R.string.caption_playlist_empty_recommedations_action_search)
        ViewUtils.setVisible(holder().emptyFeedSecondaryActionView, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        scheduleDetailsPopupWindow.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with removeListener in onStop, so the handler only gets channel callbacks while
        // the fragment is started.
        listener?.let { channelViewModel.bindSource(it) }
        channelViewModel.updateChannel(null, true)
    }

    override fun onStop() {
        super.onStop()
        listener?.let { channelViewModel.removeListener(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated because initializeRecyclerInternal dereferences it
        // with !!, so it must exist before any layout strategy runs setupLayout.
        listener = ItemClickHandler()
        super.onViewCreated(view, savedInstanceState)
        viewModel.playlist.observe(viewLifecycleOwner) { playlist -> showPlaylist(playlist, viewModel.player.currentPosition) }
        // A position change only rebinds the visible items; the category list itself is rebuilt
        // from the playlist and progress paths.
        viewModel.position.observe(viewLifecycleOwner) { holder().scheduleWidget.rebindVisibleItems() }
        viewModel.account.observe(viewLifecycleOwner) { account ->
            showAccount(account)
            // lastAccount keeps the last account seen across observer registrations, so the feed
            // resets only when the account actually changes.
            if (viewModel.lastAccount != account) resetFeed()
            viewModel.lastAccount = account
        }
        // Unlike lastAccount, this baseline is local to each onViewCreated, so the first emission
        // equal to the current profile does not reset the feed; a later switch from profile P1 to
        // P2 does.
        var lastProfile = viewModel.profile.value
        viewModel.profile.observe(viewLifecycleOwner) {
            if (lastProfile != it) resetFeed()
            lastProfile = it
        }
        // Asks the view model whether to show the beggar screen and opens it on the activity after
        // setup.
        if (viewModel.shouldShowBeggar()) BaseActivity.showBeggar(requireActivity())
    }

    protected fun playCurrent() {
        viewModel.playlist.value?.let { showPlaylist(it, viewModel.player.currentPosition) }
    }

    /**
     * Attaches the handler's adapter with a horizontal layout manager and wires the stub and
     * paged-item observers to that same adapter instance.
     */
    protected fun initializeRecyclerInternal() {
        val adapter = listener!!.adapter
        val layoutManager = createHorizontalLayoutManager(requireContext())
        holder().recycler.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
        viewModel.stubLiveData.observe(viewLifecycleOwner) { stub ->
            val items = viewModel.pagedItems.value
            // An empty feed with such a stub shows the stub screen instead of the list
            val showStub = items != null && items.isEmpty() && stub != null && stub.isPending
            holder().setSearchVisible(showStub)
            // While the stub screen is shown the recycler has no adapter; the first emission that
            // no longer qualifies re-attaches the saved one, and the stub is still passed to the
            // adapter either way.
            if (showStub) {
                holder().recycler.adapter = null
            } else if (holder().recycler.adapter == null) {
                holder().recycler.adapter = adapter
            }
            adapter.setStub(stub)
        }
        // New pages go through submitList, so the adapter diffs them against its current list.
        viewModel.pagedItems.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })

        viewModel.isLoading.observe(viewLifecycleOwner) {
            ViewUtils.setVisible(holder().refresher, true)
        }
    }

    /**
     * Clears the handler's placeholder state before reloading, so stale per-item state does not
     * survive into the new feed.
     */
    protected fun resetFeed() {
        listener?.clearState()
        channelViewModel.reload()
        viewModel.refreshDiscovery()
    }

    protected fun showAccount(account: Account) {
        mImageSetter.loadRoundedImage(account.avatar, holder().accountImage, R.drawable.ic_profile)
    }

    protected fun showPlaylist(playlist: Playlist, position: Long) {
        val categories = mutableListOf<CategoryScheduleItem>()
        val detailedItems = DetailedPlaylistFactory.buildDetailedItems(playlist, position, mCategoryRegistry)
        // With no detailed items the widget gets an empty list and shows loading only when the
        // playlist is both empty and still loading.
        if (detailedItems.isEmpty()) return holder().scheduleWidget.setCategories(
            categories, playlist.isEmpty && playlist.isLoading
        )

        // Split the items into runs of consecutive items with the same category
        val groups = mutableListOf<List<DetailedPlaylistItem>>()
        // Scans once and closes a run whenever the category changes and again at the last index;
        // for categories A A B A the runs are [0,2), [2,3), [3,4), and a single item gives one run
        // [0,1).
        var prevCategory = detailedItems.first().category
        var prevIndex = 0

        for (index in detailedItems.indices) {
            val item = detailedItems[index]
            if (item.category != prevCategory) {
                groups += detailedItems.subList(prevIndex, index)
                prevCategory = item.category
                prevIndex = index
            }
            if (index == detailedItems.size - 1) {
                groups += detailedItems.subList(prevIndex, index + 1)
                prevCategory = item.category
                prevIndex = index
            }
        }

        // Counts across all groups, so each group records the indices of its items in
        // detailedItems; group sizes 2, 1, 1 give [0,1], [2] and [3].
        var itemIndex = -1
        for (group in groups) {
            val first = group.first()
            val last = group.last()
            val positionsInGroup = mutableListOf<Int>()
            var isCurrent = false
            for (position in group.indices) {
                if (group[position].positionState == Playlist.PositionState.CURRENT) isCurrent = true
                positionsInGroup.add(++itemIndex)
            }
            // A group counts as current if any member is current; otherwise it takes the first
            // item's state, so the first group after the current one is AFTER_CURRENT.
            val categoryPlaylistState = if (isCurrent) Playlist.PositionState.CURRENT else first.positionState
            // The label is the current-time caption for the playing group, blank for past groups
            // and the formatted start time of the first item for upcoming groups.
            val title = when (categoryPlaylistState) {
                Playlist.PositionState.CURRENT -> context?.getString(R.string.schedule_current_time) ?: ""
                Playlist.PositionState.BEFORE_CURRENT -> ""
                Playlist.PositionState.AFTER_CURRENT -> mTimeAdapter.formatTime(first.timePoints.startTime)
            }
            // Each category spans from its first item's start time to its last item's end time and
            // keeps the group's items for the details popup.
            categories.add(
                CategoryScheduleItem(
                    first.category.title, title, first.category.color,
                    first.timePoints.startTime, last.timePoints.endTime, categoryPlaylistState, positionsInGroup, group
                )
            )
        }
        // The listener is replaced on every redraw; its callbacks read the view model at click
        // time rather than captured playlist state.
        holder().scheduleWidget.listener = (object : ScheduleWidget.Listener {
            override fun onCategoryClick(item: CategoryScheduleItem) {
                // Tapping the playing group does nothing; any other group starts playback at the
                // index of its first item.
                if (item.positionState != Playlist.PositionState.CURRENT) {
                    val index = item.positionsInGroup.first()
                    viewModel.playItemAt(index)
                }
            }

            override fun onCategoryLongClick(item: CategoryScheduleItem, view: View) {
                val scheduleItems = ArrayList<ScheduleItem>(item.playlistItems.size)
                for (detailedItem in item.playlistItems) {
                    // Each item's state is recomputed against the live playlist, and items default
                    // to BEFORE_CURRENT with a blank label when no playlist is present.
                    val itemPositionState =
                        viewModel.playlist.value?.getPositionState(detailedItem.playlistItem) ?: Playlist.PositionState.BEFORE_CURRENT
                    val timePointLabel = when (itemPositionState) {
                        Playlist.PositionState.CURRENT -> context?.getString(R.string.schedule_current_time) ?: ""
                        Playlist.PositionState.AFTER_CURRENT -> mTimeAdapter.formatTime(detailedItem.timePoints.startTime)
                        else -> ""
                    }
                    scheduleItems.add(
                        ScheduleItem(
                            timePointLabel, detailedItem.category.color, detailedItem.timePoints.startTime,
                            detailedItem.timePoints.endTime, itemPositionState, detailedItem
                        )
                    )
                }
                // The popup is anchored to the long-pressed view and is dismissed on configuration
                // changes.
                scheduleDetailsPopupWindow.show(scheduleItems, view)
            }
        })
        holder().scheduleWidget.setCategories(categories)
    }

    /**
     * One instance per view creation serves the discovery adapter, the channel-items callbacks and
     * the placeholder binding, and the adapter is built with this handler as its listener.
     */
    inner class ItemClickHandler : AbstractVideoFragment<VideoViewModel>.ContentPlaceholderBinder(pipHelper.time),
        DiscoveryListAdapter.Listener, ChannelViewModel.ChannelItemsListener {
        val adapter = DiscoveryListAdapter(layoutInflater, this)
        override fun onChannelClick(efirChannel: EfirChannel) {
            // the guide opens on this channel
            findNavController().navigate(R.id.efir_tv, EfirFragment.createArguments(efirChannel))
        }

        override fun onMoreClick() = findNavController().navigate(R.id.efir_tv)

        override fun onPlaylistItemClick(view: View, channel: Channel, playlistItem: PlaylistItem?) {
            findNavController().navigate(R.id.channel, ChannelVideoFragmentArgs(channel, playlistItem).toBundle())
            // Downloads are released after navigation to the channel screen has been requested.
            viewModel.releaseDownloads()
        }

        /**
         * Non-empty item lists need no further handling here.
         */
        override fun onItemsLoaded(channel: Channel, items: MutableList<Channel.Item>) {
            // A channel that returns no items triggers an availability check.
            if (items.isEmpty()) viewModel.isChannelAvailable(channel)
        }

        override fun onVideoClick(view: View, item: Selections.Item, playlistItem: PlaylistItem?) {
            // Requires a non-null playlist item; playback starts in place and the app bar is
            // expanded to reveal the player.
            viewModel.playVideo(playlistItem!!)
            expandAppBar()

        }

        override fun onBannerClick(view: View, item: AuthBanner) = openLogin(Sources.auth_banner)

        override fun onBannerClick(view: View, item: TinderBanner) {
            // The banner is paused and postponed before navigating, so it is deferred rather than
            // dismissed.
            viewModel.pauseAndPostponeBanner()
            findNavController().navigate(R.id.tinder_fragment)
        }

        /**
         * Tapping a feed stub retries discovery, while the serial and selection stub variants
         * below are ignored.
         */
        override fun onStubClick(view: View, stub: Stub) = viewModel.refreshDiscovery()

        override fun onVideoClick(view: View, serial: SeasonInfo, item: PlaylistItem?) {
            findNavController().navigate(R.id.serial, SerialVideoFragmentArgs(serial, item).toBundle())
        }

        override fun onStubClick(view: View, serial: SeasonInfo, stub: Stub) = Unit
        override fun onStubClick(view: View, item: Selections.Item, stub: Stub) = Unit

        override fun onItemClick(selection: Selections.Item, view: View) = super.onItemClick(selection, view)

    }

    inner class ViewHolder(view: View) : AbstractVideoFragment<VideoViewModel>.ViewHolder(view) {
        /**
         * Both lookups use !!, so the inflated layout must contain the schedule and profile views
         * or creating the holder throws.
         */
        val scheduleWidget = view.findViewById<ScheduleWidget>(R.id.schedule_content)!!
        val accountImage = view.findViewById<ImageView>(R.id.profile)!!

        /** The empty feed's stub screen (with its search action) stands in for the list. */
        fun setSearchVisible(visible: Boolean) = ViewUtils.setVisible(emptyFeedContainer, visible)
    }

    /**
     * Phone layout only needs the shared feed setup.
     */
    inner class PhoneLayoutStrategy : AbstractVideoFragment<VideoViewModel>.DefaultLayoutStrategy() {
        override fun setupLayout() = initializeRecyclerInternal()
    }

    inner class TabletLayoutStrategy : AbstractVideoFragment<VideoViewModel>.OpenTabletLayoutStrategy() {
        override fun setupLayout() = initializeRecyclerInternal()
        /**
         * Schedule visibility is applied after the base layout, so on tablets the strip is shown
         * in portrait and hidden in landscape.
         */
        override fun applyLayout() = super.applyLayout().also { updateScheduleVisibility() }
        protected fun updateScheduleVisibility() = ViewUtils.setVisible(holder().scheduleWidget, !isLandscape)
    }
}
