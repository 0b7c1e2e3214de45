/*
 * Shows the user's favourite playlist items in a grid and uses a stub widget for the loading,
 * error and empty states. The view model's favourites LiveData drives the screen: each emission is
 * flattened into an adapter list, and the wrapper's state decides what the stub shows. Binding any
 * item calls setShowFavourites, and the retry button and stub clicks call it with true. The
 * impression tracker lives only between onStart and onStop, and the appbar offset listener feeds
 * it the visible appbar height.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.FavouriteAdapter
import ru.pelraro.channel.presentationlayer.adapters.GridSpanSizeLookup
import ru.pelraro.channel.presentationlayer.adapters.SpacingItemDecoration
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.adapters.holders.PlaylistItemHolder
import ru.pelraro.channel.presentationlayer.models.FavouriteListViewModel
import ru.pelraro.channel.presentationlayer.widgets.AppbarWidget
import ru.pelraro.channel.presentationlayer.widgets.StubWidget
import ru.pelraro.channel.presentationlayer.widgets.extensions.createGridLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.misc.ImpressionTracker

class FavouriteListFragment : BaseFragment<FavouriteListViewModel>(FavouriteListViewModel::class, Screens.favorite),
        FavouriteAdapter.FavouriteListener, AbstractAdapter.OnBindListener {
    /**
     * Reports the visible appbar height to the impression tracker and keeps the stub above the
     * collapsed part of the appbar.
     */
    inner class AppbarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        private var lastOffset = -1

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            // verticalOffset is zero or negative while collapsing: a 200px appbar scrolled by -150
            // leaves totalOffset 50.
            val totalOffset = appBarLayout.height + verticalOffset
            // lastOffset starts at -1, so the first callback always reports; after that, repeated
            // equal offsets are skipped.
            if (totalOffset != lastOffset) {
                // The tracker is null outside onStart..onStop, so the safe call drops updates
                // then.
                impressionTracker?.setOffsets(totalOffset, 0)
                lastOffset = totalOffset
            }

            // Keep the stub's bottom margin equal to the appbar's scroll range
            viewHolder!!.stub?.run {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                val bottomMargin = params.bottomMargin
                // Only reassigning layoutParams when the value differs avoids requesting a new
                // layout on every scroll callback.
                if (bottomMargin != viewHolder!!.appbar.totalScrollRange) {
                    params.bottomMargin = viewHolder!!.appbar.totalScrollRange
                    layoutParams = params
                }
            }
        }
    }

    /**
     * The lookups use !!, so the layout must contain appbar, recycler and stub or construction
     * throws.
     */
    class ViewHolder(view: View) {

        val appbar = view.findViewById<AppbarWidget>(R.id.appbar)!!
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)!!
        val stub = view.findViewById<StubWidget>(R.id.stub)!!
    }

    inner class ReloadClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            viewModel.setShowFavourites(true)
        }
    }

    /**
     * Assigned in onCreateView; the methods below dereference it with !! and so must only run once
     * the view exists.
     */
    protected var viewHolder: ViewHolder? = null
    protected var impressionTracker: ImpressionTracker<PlaylistItem>? = null

    private val retryClickListener = ReloadClickListener()
    /**
     * Created on first access, which happens in onCreateView; it reports clicks and bookmark
     * changes back to this fragment.
     */
    protected val mAdapter by lazy {
        FavouriteAdapter(layoutInflater, this)
    }

    override fun onItemClick(v: View, item: PlaylistItem) {
        // Unavailable items are ignored: nothing plays and there is no navigation.
        if (checkAvailable(item)) {
            viewModel.playFavourite(item)
            findNavController().navigate(R.id.home)
        }
    }

    override fun onBookmarkChanged(item: PlaylistItem, bookmarked: Boolean) {
        // Redraws only the affected row so its bookmark state shows without resubmitting the list.
        refreshItem(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflateLayout(inflater, container, R.layout.content_favourite_list).also {
                viewHolder = ViewHolder(it).apply {
                    // Dragging is disabled, so the appbar collapses only through the scrolling
                    // content.
                    appbar.setDragEnabled(false)
                    appbar.addOnOffsetChangedListener(AppbarOffsetListener())
                    mAdapter.setBindListener(this@FavouriteListFragment)

                    recycler.run {
                        addItemDecoration(SpacingItemDecoration(requireContext()))

                        val columnCount = resources.getInteger(R.integer.recycler_video_columns)
                        val layoutManager = createGridLayoutManager(requireContext(), columnCount)
                        // The span lookup gets both the adapter and the layout manager, so each
                        // position's span can depend on its item.
                        layoutManager.spanSizeLookup = GridSpanSizeLookup(mAdapter, layoutManager)

                        this.layoutManager = layoutManager
                        this.adapter = mAdapter
                    }
                }
            }

    override fun onStart() {
        // Built before super.onStart; each item it reports is forwarded to
        // viewModel.onFavouriteClick.
        impressionTracker = ImpressionTracker<PlaylistItem> { viewModel.onFavouriteClick(it) }.also {
            it.attach(viewHolder!!.recycler)
        }
        super.onStart()
    }

    override fun onStop() {
        // Detaches from the same recycler it was attached to, then drops the reference so offset
        // updates stop reaching it.
        impressionTracker?.run {
            detach(viewHolder!!.recycler)
        }
        impressionTracker = null
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getFavourites().observe(viewLifecycleOwner, Observer { source ->
            val data = ArrayList<AbstractObject>()

            // A wrapper with a null value is treated like an empty list.
            source.value?.let { data.addAll(it) }

            val empty = data.isEmpty()
            when {
                // With no items, the stub shows the wrapper's own state (loading, error or empty).
                // With items, the wrapper's state goes into the list through Stub.addLoadableStub
                // and the full-screen stub is hidden.
                empty -> showState(source)
                !empty -> {
                    Stub.addLoadableStub(source, data)
                    showState(null)
                }
            }

            // Submitted in both branches, so an empty result also clears previously shown items.
            mAdapter.submitList(data)
        })

        configureLayout().apply()
    }

    override fun onItemAction(view: View, item: PlaylistItem, action: PlaylistItemHolder.IListener.Actions) {
        when (action) {
            // The new state is the inverse of the current metadata flag, e.g. false becomes true.
            PlaylistItemHolder.IListener.Actions.bookmark -> toggleBookmark(item, !item.metadata.isBookmarked)
            else -> {}
        }
    }

    override fun createBookmarkRequest(item: PlaylistItem, bookmarked: Boolean) =
            viewModel.getVideoState(item, bookmarked)

    override fun onBind(adapter: Any?, item: Any?, position: Int, holder: ItemViewHolder<*>) {
        // Runs for every bound item and uses the default argument, unlike the reload paths that
        // pass true.
        viewModel.setShowFavourites()
    }

    override fun onStubClick(view: View, stub: Stub) {
        viewModel.setShowFavourites(true)
    }

    /**
     * indexOf relies on PlaylistItem equality; an item not in the current list gives -1 and
     * nothing is notified.
     */
    protected fun refreshItem(item: PlaylistItem) =
            mAdapter.currentList.indexOf(item)
                    .takeIf { it >= 0 }
                    ?.let { mAdapter.notifyItemChanged(it) }

    /**
     * A null wrapper hides the stub. Otherwise the appbar is expanded so the stub is in view,
     * LOADING shows a pending indicator, ERROR offers a retry, and every other state counts as
     * empty.
     */
    protected fun showState(wrapper: LoadableWrapper<List<PlaylistItem>>?) {
        wrapper?.let {
            viewHolder!!.run {
                appbar.setExpanded(true)
                stub.run {
                    when (it.state) {
                        LoadableWrapper.States.LOADING -> {
                            clear()
                            showPending()
                        }
                        LoadableWrapper.States.ERROR -> {
                            setImage(R.drawable.ic_stub_critical)
                            setMessage(R.string.text_video_bookmark_error)
                            setHint(R.string.text_video_bookmark_error_hint)
                            setSubmitAction(R.string.text_video_bookmark_retry, retryClickListener)
                            showMessage()
                        }
                        else -> {
                            setImage(R.drawable.ic_stub_pitty)
                            setMessage(R.string.text_video_bookmark_empty)
                            setHint(R.string.text_video_bookmark_empty_hint)
                            // Clears any retry action left over from an earlier error state.
                            setSubmitAction(0, null)
                            showMessage()
                        }
                    }
                }
            }
        } ?: viewHolder!!.stub.showNone()
    }

    companion object
}
