/*
 * Search screen built on OpenSearchFragment with a category adapter: it configures the results
 * grid and handles bookmarks, category clicks, login, leaving picture-in-picture and the end of
 * the card deck. Bookmarking requires a successful account state, otherwise the login flow opens
 * with the favourites source bound to the view model. The recycler is rebuilt on each
 * setupRecycler call, including after orientation changes, so the column count follows the current
 * resources.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.objects.filter.PseudoCategory
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.Sources
import ru.pelraro.channel.presentationlayer.adapters.CategorySearchAdapter
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder
import ru.pelraro.channel.presentationlayer.models.SearchFilterViewModel
import ru.pelraro.channel.presentationlayer.widgets.extensions.createGridLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class SearchFragment : OpenSearchFragment<SearchFilterViewModel>(SearchFilterViewModel::class),
        TinderFragment.TinderListener, CategorySearchAdapter.Listener {

    override val mAdapter by lazy { CategorySearchAdapter(layoutInflater, this) }

    override fun navigateHome() {
        findNavController().run {
            // If there is nothing to pop, home is opened with search removed inclusively from the
            // back stack, so back does not return to search.
            if (!popBackStack()) {
                val options = NavOptions.Builder().setPopUpTo(R.id.search, true).build()
                navigate(R.id.home, null, options)
            }
        }
    }

    override fun setupRecycler() {
        val recycler = holder().mRecycler

        val offset = getDimensionSize(R.dimen.account_last_seen_vertical_offset)
        // Read from resources on each call, so the value can differ between orientations.
        val count = recycler.resources.getInteger(R.integer.recycler_search_columns)

        val layoutManager = createGridLayoutManager(requireContext(), count).also {
            it.spanSizeLookup = OpenSearchFragment.FullWidthSpanSizeLookup(mAdapter, it)
        }

        // Only the decoration at index 0 is removed, which keeps repeated setup calls from
        // stacking spacing when this is the recycler's only decoration.
        if (recycler.itemDecorationCount > 0) {
            recycler.removeItemDecorationAt(0)
        }

        // Horizontal and vertical offsets are zero; only the edge margin comes from the dimension.
        recycler.addItemDecoration(SearchSpacingDecoration(0, 0, offset))
        recycler.layoutManager = layoutManager
        recycler.adapter = mAdapter
    }

    override fun onItemAction(view: View, item: PlaylistItem, action: PlaylistItemHolder.IListener.Actions) {
        when (action) {
            PlaylistItemHolder.IListener.Actions.bookmark -> toggleBookmark(item)
            else -> {}
        }
    }

    protected fun toggleBookmark(item: PlaylistItem) {
        val account = viewModel.account.value
        // A null account value or a non-success state leads to login instead of a bookmark change.
        if (account?.isSuccessState == true) {
            toggleBookmark(item, !item.metadata.isBookmarked)
        } else {
            openLogin(Sources.favourites)
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        super.onOrientationChanged(orientation)
        // Rebuilt so the grid picks up the column count for the new orientation.
        setupRecycler()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        // Only leaving picture-in-picture is handled; entering it does nothing here.
        if (!isInPictureInPictureMode) {
            // Закрыть PiP
            setVisible(container, false)
            pipWidget?.attachPlayer(playerLayout)
            configureLayout().apply()
        }
    }

    override fun onCategoryClick(pseudoCategory: PseudoCategory) {
        val args = CategoryVideoFragmentArgs(pseudoCategory).toBundle()
        findNavController().navigate(R.id.category, args)
    }

    override fun onCardsFinished() {
        // Leaves the card screen, re-applies the layout and turns search back on.
        findNavController().popBackStack()
        configureLayout().apply()
        viewModel.setSearchEnabled(true)
    }

    fun openLogin(source: ValueHolder) {
        // The source is bound before navigating so the view model holds it while the login screen
        // is open.
        viewModel.bindSource(source)
        findNavController().navigate(R.id.login, bundleOf("fullscreen_mode" to isLandscape))
    }

    /**
     * Items whose view type is 8 or 9 are treated as skipped, in addition to those the parent
     * decoration already skips.
     */
    class SearchSpacingDecoration(horizontalOffset: Int,
                                  verticalOffset: Int,
                                  edgeMargin: Int) : OpenSearchFragment.SectionSpacingDecoration(horizontalOffset, verticalOffset, edgeMargin) {

        override fun isSkippedItem(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): Boolean {
            val type = adapter.getItemViewType(position)
            return type == 9 || type == 8 ||
                    super.isSkippedItem(adapter, position)
        }
    }
}
