/*
 * Shows a bottom sheet listing problems from ProblemsListViewModel and passes the chosen one, with
 * the PlaylistItem from the arguments, to a ProblemSelectionListener. The view model's LiveData
 * feeds the adapter, with a loading or error stub added to the list, and tapping the stub asks the
 * view model to load again. A PlaylistItem must be stored under ARGUMENT_PROBLEM before the view
 * is created. The dialog must also be shown as a child of a fragment, because the listener is
 * looked up from that parent.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.features.feedback.adapters.ProblemsAdapter
import ru.pelraro.channel.features.feedback.presentationlayer.models.ProblemsListViewModel
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.dialogs.BaseBottomDialog
import ru.pelraro.channel.presentationlayer.dialogs.inflateLayout
import ru.pelraro.channel.presentationlayer.dialogs.requireViewById
import ru.pelraro.channel.presentationlayer.widgets.extensions.linearLayoutManager

class ProblemsListDialog : BaseBottomDialog(), ProblemsAdapter.Listener {

    interface ProblemSelectionListener {
        fun onProblemSelected(problem: Problem, playlistItem: PlaylistItem)
    }

    protected val mViewModel: ProblemsListViewModel by viewModel()
    /**
     * Looked up lazily, so it can only be read once onCreateView has returned the layout.
     */
    protected val mRecycler by lazy { requireViewById<RecyclerView>(ViewIds.recycler) }

    protected val mAdapter by lazy { ProblemsAdapter(layoutInflater, this) }

    protected val listViewModel: ProblemsListViewModel
        get() = mViewModel

    private var playlistItem: PlaylistItem? = null

    override fun onStubClick(view: View, stub: Stub) {
        mViewModel.refresh()
    }

    override fun onItemClick(problem: Problem) {
        dismiss()
        // Throws if the dialog has no parent fragment, and the cast below throws if neither a
        // child fragment nor the activity implements the listener.
        val parent = parentFragment!!
        // The listener is one of the parent's child fragments or, failing that, the parent's activity
        val listener = parent.childFragmentManager.fragments.firstOrNull { it is ProblemSelectionListener }
            ?: parent.activity as ProblemSelectionListener
        (listener as ProblemSelectionListener).onProblemSelected(problem, playlistItem!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opens fully, and skipCollapsed makes a drag down hide the sheet instead of stopping at
        // the collapsed height.
        behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }

        // Sets the list to 60% of the screen height whatever the item count, e.g. a 2000 px tall
        // screen gives 1200 px.
        val containerHeight = (resources.displayMetrics.heightPixels * .6f).toInt()
        mRecycler.layoutParams = mRecycler.layoutParams.apply { height = containerHeight }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateLayout(inflater, container, FeedbackResourceIds.layout_dialog_problems_list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept for onItemClick, and the cast fails if no PlaylistItem is stored under
        // ARGUMENT_PROBLEM.
        playlistItem = arguments?.getSerializable(ARGUMENT_PROBLEM) as PlaylistItem

        with(mRecycler) {
            layoutManager = context.linearLayoutManager()
            adapter = mAdapter
        }

        with(listViewModel) {
            // Bound to the view lifecycle so updates stop after onDestroyView, and each emission
            // resubmits the whole list.
            problemsList.observe(viewLifecycleOwner, Observer { lw ->
                // The stub goes into the list that is submitted, so loading and error show too.
                val items = (lw.value ?: emptyList()).toMutableList<AbstractObject>()
                Stub.addLoadableStub(lw, items, true)
                mAdapter.submitList(items)
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARGUMENT_PROBLEM = "arguments.problem"
    }
}
