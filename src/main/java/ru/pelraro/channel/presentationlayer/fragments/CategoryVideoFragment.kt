/*
 * Shows the videos of one category that arrives through navigation arguments. onActivityCreated
 * hands the category to the view model. onViewCreated observes pseudoCategoryLiveData to set the
 * title and swap the progress view for the content. The layout strategy picked by device type
 * binds the view model's playlist to a grid recycler. Both strategies render the same way: a
 * shimmer with the adapter detached while a load runs with nothing remaining, and otherwise the
 * anchor items plus any stub go to the adapter.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import java.util.Locale
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.presentationlayer.adapters.PlaylistChannelAdapter
import ru.pelraro.channel.presentationlayer.adapters.GridSpanSizeLookup
import ru.pelraro.channel.presentationlayer.models.PseudoCategoryViewModel
import ru.pelraro.channel.presentationlayer.widgets.setVisible
import ru.pelraro.channel.presentationlayer.widgets.extensions.createGridLayoutManager

class CategoryVideoFragment :
    AbstractVideoSubFragment<PseudoCategoryViewModel>(
        clazz = PseudoCategoryViewModel::class,
        screen = Screens.category,
        destination = R.id.category
    ) {

    companion object {
    }


    /**
     * The app bar is expanded before the refresh. Because refresher is optional in the view
     * holder, the click only expands the app bar when there is no refresher.
     */
    override fun onPrimaryActionClick() {
        expandAppBar()
        viewHolderOrThrow().refresher?.let(::onRefreshRequested)
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateLayout(inflater, container, R.layout.content_channel)

    /**
     * Runs for each emission of pseudoCategoryLiveData. It hides the progress view and the feed
     * message and shows the content container. A null category sets a null title, and a name such
     * as "Music" shows as "music", lowercased with the device's default locale.
     */
    protected fun setContent(category: PseudoCategory?) {
        viewHolderOrThrow().progressView.setVisible(false)
        viewHolderOrThrow().containerView.setVisible(true)
        findView<View>(R.id.feed_message).setVisible(false)
        viewHolderOrThrow().titleView.let {
            it.text = category?.name?.lowercase(Locale.getDefault())
        }
    }

    override fun onEmptyPlaylist(empty: Boolean) {
        viewHolderOrThrow().emptyFeedContainer.setVisible(empty)
    }

    /**
     * In landscape the feed message follows the same flag as the empty-feed container. In portrait
     * it keeps whatever visibility setContent or earlier calls left on it.
     */
    override fun updateFeedMessage(show: Boolean) {
        viewHolderOrThrow().emptyFeedContainer.setVisible(show)
        if (isLandscape) {
            findView<View>(R.id.feed_message).setVisible(show)
        }
    }

    /**
     * Both views are optional in the view holder, so a missing one is skipped. Present ones get
     * the category-specific texts for the empty recommendations feed.
     */
    override fun setupExtraViews() {
        viewHolderOrThrow().emptyFeedHint
            ?.also {
                it.text = getString(R.string.caption_playlist_empty_recommedations_title_hint_category)
            }
        viewHolderOrThrow().emptyFeedSecondaryActionView?.also {
            it.text = getString(R.string.caption_playlist_empty_recommedations_action_category)
        }
    }


    /**
     * Tablets get TabletLayoutStrategy and other devices PhoneLayoutStrategy. The two share an
     * identical setupLayout body and differ only in their base class, so a change to one usually
     * needs the matching change in the other.
     */
    override fun createLayoutStrategy(): LayoutStrategy = when (isTablet) {
        true -> TabletLayoutStrategy()
        false -> PhoneLayoutStrategy()
    }

    inner class PhoneLayoutStrategy : DefaultLayoutStrategy() {
        /**
         * Built on first access, which is setupLayout's span lookup. videoListener is passed both
         * to the constructor and as the bind listener.
         */
        protected val mRecyclerAdapter by lazy {
            PlaylistChannelAdapter(layoutInflater, videoListener).apply {
                setBindListener(videoListener)
            }
        }

        override fun setupLayout() {
            viewHolderOrThrow().recycler.run {
                // The column count comes from resources, so it can vary by configuration.
                // GridSpanSizeLookup receives both the adapter and this layout manager to size
                // each item.
                val columns = resources.getInteger(R.integer.recycler_video_columns)
                layoutManager = createGridLayoutManager(requireContext(), columns).apply {
                    spanSizeLookup = GridSpanSizeLookup(mRecyclerAdapter, this)
                }
                adapter = mRecyclerAdapter
                setPreserveFocusAfterLayout(false)
                isFocusableInTouchMode = false
            }

            // isEmpty is true only when nothing remains and a load is running. For example,
            // remaining 0 while loading shows the shimmer and detaches the adapter. Remaining 0
            // once loading has finished falls to the else branch and submits the anchor items,
            // possibly none, plus any stub.
            viewModel.playlist.observe(viewLifecycleOwner, Observer<Playlist> { playlist ->
                val isEmpty = playlist.getRemainingCount() <= 0 && playlist.isLoading
                viewHolderOrThrow().setShimmerVisible(isEmpty)
                if (isEmpty) {
                    mRecyclerAdapter.submitList(null)
                    // Detaching the adapter leaves the shimmer as the only content. The else
                    // branch reattaches the same adapter instance, which is the one the grid's
                    // span lookup was built with.
                    viewHolderOrThrow().recycler.adapter = null
                } else {
                    if (viewHolderOrThrow().recycler.adapter == null) {
                        viewHolderOrThrow().recycler.adapter = mRecyclerAdapter
                    }
                    // A null playlist renders as an empty list plus whatever Stub.addPlaylistStub adds.
                    val list = playlist?.getItemsFromAnchor() ?: emptyList()
                    // Stub.addPlaylistStub gets its own mutable copy, so any stub it adds stays out of the
                    // list returned by itemsFromAnchor.
                    val items = mutableListOf<AbstractObject>().apply { addAll(list) }
                    Stub.addPlaylistStub(playlist, items, true)
                    mRecyclerAdapter.submitList(items)
                }
            })
        }
    }

    inner class TabletLayoutStrategy : OpenTabletLayoutStrategy() {
        protected val mRecyclerAdapter by lazy {
            PlaylistChannelAdapter(layoutInflater, videoListener).apply {
                setBindListener(videoListener)
            }
        }

        override fun setupLayout() {
            viewHolderOrThrow().recycler.run {
                val columns = resources.getInteger(R.integer.recycler_video_columns)
                layoutManager = createGridLayoutManager(requireContext(), columns).apply {
                    spanSizeLookup = GridSpanSizeLookup(mRecyclerAdapter, this)
                }
                adapter = mRecyclerAdapter
                setPreserveFocusAfterLayout(false)
                isFocusableInTouchMode = false
            }
            viewModel.playlist.observe(viewLifecycleOwner, Observer<Playlist> { playlist ->
                val isEmpty = playlist.getRemainingCount() <= 0 && playlist.isLoading
                viewHolderOrThrow().setShimmerVisible(isEmpty)
                if (isEmpty) {
                    mRecyclerAdapter.submitList(null)
                    viewHolderOrThrow().recycler.adapter = null
                } else {
                    if (viewHolderOrThrow().recycler.adapter == null) {
                        viewHolderOrThrow().recycler.adapter = mRecyclerAdapter
                    }
                    val list = playlist?.getItemsFromAnchor() ?: emptyList()
                    val items = mutableListOf<AbstractObject>().apply { addAll(list) }
                    Stub.addPlaylistStub(playlist, items, true)
                    mRecyclerAdapter.submitList(items)
                }
            })
        }
    }

    /**
     * Back is handled by clearing the view model's category selection with null rather than by
     * navigating here.
     */
    override fun handleBack() {
        viewModel.selectCategory(null)
    }

    /**
     * Arguments are parsed with the generated navigation args class. When the arguments bundle
     * itself is null, nothing is selected and no delayed exit is scheduled.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            val args = CategoryVideoFragmentArgs.fromBundle(it)
            if (args.category != null) {
                viewModel.selectCategory(args.category)
            } else {
                // No category passed: leave the screen after a short delay
                view!!.postDelayed({ popBackOrNavigateHome() }, 1000)
            }
        }
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops with the view and is registered
     * again each time the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.apply {
            pseudoCategoryLiveData.observe(viewLifecycleOwner, ::setContent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
