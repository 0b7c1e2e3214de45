/*
 * Shows one serial season as a grid of episodes. The season comes either from the navigation
 * arguments or, when the screen is opened by a deeplink, from serialViewModel using the deeplink's
 * series id; it is then handed to viewModel.selectSeason. A phone or tablet layout strategy builds
 * the grid and redraws it from viewModel.playlist, while seasonInfoLiveData drives the title and
 * the info button. ContentHandler is created in onViewCreated, attached to channelViewModel in
 * onStart and detached in onStop; its season video click selects the episode.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.ArrayList
import java.util.Locale
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderBanner
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.AuthBanner
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.adapters.ChannelAdapter
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.PlaylistChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.GridSpanSizeLookup
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.SeasonViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.createGridLayoutManager

class SerialVideoFragment : AbstractVideoSubFragment<SeasonViewModel>(
	SeasonViewModel::class,
	Screens.serial,
	R.id.serial
), PlaylistItemListener {
	
	companion object
	/**
	 * Created in onViewCreated and used in onStart and onStop, so it is set before the first
	 * onStart.
	 */
	private var contentHandler: ContentHandler? = null
	private var viewCache: HashMap<Int, View>? = null
	
	/**
	 * Called from ContentHandler.onVideoClick; the view model takes over the choice of episode.
	 */
	override fun showItem(video: PlaylistItem) {
		viewModel.selectVideo(video)
	}
	
	override fun createLayoutStrategy(): LayoutStrategy {
		// Tablets get TabletLayoutStrategy and phones get PhoneLayoutStrategy; they differ only in
		// how they decide the shimmer should show.
		return when (isTablet) {
			true -> TabletLayoutStrategy()
			false -> PhoneLayoutStrategy()
		}
	}
	
	override fun onActivityCreated(bundle: Bundle?) {
		super.onActivityCreated(bundle)
		// The season is resolved in this order: a serial passed in the arguments, then a series id
		// from the deeplink; with neither, the screen closes.
		arguments?.let { it ->
			val args = SerialVideoFragmentArgs.fromBundle(it)
			val deeplinkInfo = AbstractFragment.getDeeplink(it)
			val serialId = deeplinkInfo?.getLongParam("seriesId")
			val seasonIdString = deeplinkInfo?.getSegment(1)
			val serial = args.serial
			if (serial != null) {
				val item = args.item
				// With no item argument the segment is null, so selectSeason receives only the
				// season.
				showSeasonContent(serial, item?.contentId)
			} else if (serialId != null) {
				// Loading states fall into the empty else branch; only IDLE and ERROR act.
				serialViewModel.getLoadable(serialId)
					.observe(viewLifecycleOwner, object : Observer<LoadableWrapper<SeasonInfo>> {
						override fun onChanged(seasonInfoLoadableWrapper: LoadableWrapper<SeasonInfo>) {
							when (seasonInfoLoadableWrapper.state) {
								LoadableWrapper.States.IDLE -> {
									val info = seasonInfoLoadableWrapper.value
									// A finished load with no value is treated like an error, so
									// the user is not left on an empty screen.
									if (info == null) {
										popBackOrNavigateHome()
									} else {
										// Segment 1 of the deeplink, when present and numeric, is
										// passed on as the segment; otherwise no segment is passed.
										showSeasonContent(info, seasonIdString?.toLongOrNull())
									}
								}
								LoadableWrapper.States.ERROR -> {
									//Handle error in case of deep linking
									popBackOrNavigateHome()
								}
								else -> {
								}
							}
						}
					})
			} else {
				// The exit is posted to the view's queue with a one-second delay instead of
				// running during activity creation.
				view!!.postDelayed({ popBackOrNavigateHome() }, 1000)
			}
		}
	}
	
	override fun onStart() {
		super.onStart()
		contentHandler?.let(channelViewModel::bindSource)
	}
	
	override fun onStop() {
		super.onStop()
		contentHandler?.let(channelViewModel::removeListener)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Assigned before the super call, and onViewCreated always comes before onStart, so the
		// handler exists when onStart binds it.
		contentHandler = ContentHandler()
		super.onViewCreated(view, savedInstanceState)
		viewModel.seasonInfoLiveData.observe(viewLifecycleOwner, { seasonInfo ->
			viewHolderOrThrow().titleView.text = seasonInfo?.name?.lowercase(Locale.getDefault())
			// The info button shows only when the description has non-blank text; a null season
			// hides it.
			ViewUtils.setVisible(viewHolderOrThrow().infoButton, !seasonInfo?.description.isNullOrBlank())
		})
	}
	
	override fun handleBack() {
		// Back clears both the season and the segment in the view model.
		viewModel.selectSeason(null, null)
	}
	
	override fun inflateView(
		inflater: LayoutInflater,
		viewGroup: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflateLayout(inflater, viewGroup, R.layout.content_channel)
	}
	
	/**
	 * The base holder's playlist gallery is removed from its parent and its reference set to null,
	 * so this screen has no gallery and later code must accept a null gallery.
	 */
	override fun createViewHolder(itemView: View): ViewHolder {
		val holder = super.createViewHolder(itemView)
		(holder.playlistGallery?.parent as? ViewGroup)?.removeView(holder.playlistGallery)
		holder.playlistGallery = null
		return holder
	}
	
	/**
	 * The progress view is hidden and the content shown before the season is selected, so playlist
	 * updates land in a visible container.
	 */
	protected fun showSeasonContent(content: SeasonInfo, segment: Long?) {
		ViewUtils.setVisible(viewHolderOrThrow().progressView, false)
		ViewUtils.setVisible(viewHolderOrThrow().containerView, true)
		viewModel.selectSeason(content, segment)
	}
	
	override fun canChildScrollUp(refresher: SwipeRefreshLayout, child: View): Boolean {
		// Returning true tells SwipeRefreshLayout that the child can still scroll up, so the
		// pull-to-refresh gesture never starts here.
		return true
	}
	
	fun onRefreshStateChanged(refreshing: Boolean) {}
	
	fun onFullscreenChanged(fullscreen: Boolean) {}
	
	override fun onInfoClicked() {
		// Does nothing until season info has loaded; the dialog gets a fixed title, the
		// description and the current share flag.
		viewModel.seasonInfoLiveData.value?.let { info ->
			val title = getString(R.string.title_serial_info)
			val text = info.description
			findNavController().navigate(R.id.info_dialog, bundleOf(
				"arguments_title" to title,
				"arguments_text" to text,
				"arguments_share" to viewModel.shareAvailable.value
			))
		}
	}
	
	fun clearViewCache() {
		viewCache?.clear()
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}
	
	
	inner class PhoneLayoutStrategy : DefaultLayoutStrategy() {
		
		override fun setupLayout() {
			val recycler = viewHolder.recycler
			// The column count comes from an integer resource, so it can differ by screen
			// configuration.
			val itemCount: Int = recycler.resources.getInteger(R.integer.recycler_video_columns)
			val gridLayoutManager: GridLayoutManager =
				createGridLayoutManager(requireContext(), itemCount)
			// The span lookup reads the same lazy adapter that is attached next, so both work from
			// one instance.
			gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(mRecyclerAdapter, gridLayoutManager)
			recycler.layoutManager = gridLayoutManager
			recycler.adapter = mRecyclerAdapter
			recycler.setPreserveFocusAfterLayout(false)
			recycler.isFocusableInTouchMode = false
			viewModel.playlist
				.observe(viewLifecycleOwner, object : Observer<Playlist> {
					override fun onChanged(playlist: Playlist) {
						// The shimmer shows only while an empty playlist is still loading; an
						// empty playlist that has finished loading goes to the else branch and
						// submits just the stub list.
						val showEmpty =
							playlist?.isEmpty ?: false && playlist?.isLoading ?: false
						viewHolder.setShimmerVisible(showEmpty)
						if (showEmpty) {
							// While the shimmer shows, the list is cleared and the adapter
							// detached; the other branch reattaches it when data arrives.
							mRecyclerAdapter.submitList(null)
							viewHolder.recycler.adapter = null
						} else if (!showEmpty) {
							if (viewHolder.recycler.adapter == null) {
								viewHolder.recycler.adapter = mRecyclerAdapter
							}
							val items: MutableList<AbstractObject> = ArrayList()
							if (playlist != null) {
								val playlistItems = playlist.getItems()
								if (playlistItems != null) {
									items.addAll(playlistItems)
								}
							}
							// The list goes through Stub.addPlaylistStub before submission, so
							// anything it adds is submitted with the episodes.
							Stub.addPlaylistStub(playlist, items, true)
							mRecyclerAdapter.submitList(items)
						}
					}
				})
		}
		
		/**
		 * Created on first access in setupLayout; videoListener serves as both the click listener
		 * and the bind listener.
		 */
		protected val mRecyclerAdapter: PlaylistChannelAdapter by lazy {
			val adapter = PlaylistChannelAdapter(layoutInflater, videoListener)
			adapter.setBindListener(videoListener)
			adapter
		}
	}
	
	inner class TabletLayoutStrategy : OpenTabletLayoutStrategy() {
		
		override fun setupLayout() {
			val recycler = viewHolder.recycler
			val itemCount: Int = recycler.resources.getInteger(R.integer.recycler_video_columns)
			val gridLayoutManager: GridLayoutManager =
				createGridLayoutManager(requireContext(), itemCount)
			gridLayoutManager.spanSizeLookup = GridSpanSizeLookup(mRecyclerAdapter, gridLayoutManager)
			recycler.layoutManager = gridLayoutManager
			recycler.adapter = mRecyclerAdapter
			recycler.setPreserveFocusAfterLayout(false)
			recycler.isFocusableInTouchMode = false
			viewModel.playlist
				.observe(viewLifecycleOwner, object : Observer<Playlist> {
					override fun onChanged(playlist: Playlist) {
						// Unlike the phone check, emptiness here means no remaining items: with
						// getRemainingCount() returning 0 while loading, the shimmer shows.
						val showEmpty = playlist.getRemainingCount() <= 0 && playlist.isLoading
						viewHolder.setShimmerVisible(showEmpty)
						if (showEmpty) {
							mRecyclerAdapter.submitList(null)
							viewHolder.recycler.adapter = null
						} else {
							if (viewHolder.recycler.adapter == null) {
								viewHolder.recycler.adapter = mRecyclerAdapter
							}
							val items: MutableList<AbstractObject> = ArrayList()
							if (playlist != null) {
								val playlistItems = playlist.getItems()
								if (playlistItems != null) {
									items.addAll(playlistItems)
								}
							}
							Stub.addPlaylistStub(playlist, items, true)
							mRecyclerAdapter.submitList(items)
						}
					}
				})
		}
		
		protected val mRecyclerAdapter: PlaylistChannelAdapter by lazy {
			val adapter = PlaylistChannelAdapter(layoutInflater, videoListener)
			adapter.setBindListener(videoListener)
			adapter
		}
	}
	
	/**
	 * Receives channel item callbacks while bound to channelViewModel; of its click handlers, only
	 * the season video click does anything.
	 */
	inner class ContentHandler : AbstractVideoFragment<SeasonViewModel>.ContentPlaceholderBinder(pipHelper.time),
		ChannelViewModel.ChannelItemsListener {
		
		private val adapter: ChannelAdapter by lazy {
			ChannelAdapter(layoutInflater, this@ContentHandler)
		}
		
		fun onBannerClick(view: View, banner: TinderBanner) {
		}
		
		fun onBannerClick(view: View, banner: AuthBanner) {
		}
		
		override fun onPlaylistItemClick(
			sender: View,
			channel: Channel,
			item: PlaylistItem?
		) {
		}
		
		fun onMoreClick() {
		}
		
		fun onVideoClick(
			sender: View,
			item: Selections.Item,
			playlistItem: PlaylistItem?
		) {
		}
		
		fun onVideoClick(
			sender: View,
			serial: SeasonInfo,
			item: PlaylistItem?
		) {
			// A click without a playlist item is ignored; otherwise the episode is selected and
			// the app bar is expanded so it can be seen.
			item?.let {
				showItem(it)
				expandAppBar()
			}
		}
		
		fun onStubClick(
			sender: View,
			item: Selections.Item,
			stub: Stub
		) {
		}
		
		fun onStubClick(
			sender: View,
			serial: SeasonInfo,
			stub: Stub
		) {}
		
		override fun onItemsLoaded(channel: Channel, items: MutableList<Channel.Item>) {
		}
		
		fun onChannelClick(efirChannel: EfirChannel) {
		}
	}
}
