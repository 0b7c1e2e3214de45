/*
 * Shows a bottom sheet that asks the user to confirm a Problem passed in the fragment arguments,
 * with an optional hint text. Confirming builds a text report from the current playlist item and
 * the problem, sends it through ProblemViewModel, dismisses the sheet and hands the problem to an
 * IListener. Cancelling only dismisses. onViewCreated must run before sendResult because it fills
 * problem. Subclasses can override describeProblem, sendResult and cancel.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.features.feedback.presentationlayer.models.ProblemViewModel
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.dialogs.BaseBottomDialog
import ru.pelraro.channel.presentationlayer.dialogs.inflateLayout
import ru.pelraro.channel.presentationlayer.dialogs.requireViewById
import ru.pelraro.channel.presentationlayer.fragments.lazyUi
import ru.pelraro.channel.presentationlayer.widgets.ControlsWidget
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

open class ProblemConfirmDialog : BaseBottomDialog() {
    companion object {
        private const val ARG_PROBLEM = "arguments.problem"
        private const val ARG_TITLE_HINT = "arguments.title.hint"
    }

    /**
     * Receives the confirmed problem. It is implemented by a sibling fragment of this dialog or by
     * the host activity.
     */
    interface IListener {
        fun onProblemConfirmed(problem: Problem)
    }

    protected val mViewModel by viewModel<ProblemViewModel>()

    protected val mTitleHint by lazyUi { requireViewById<TextView>(ViewIds.title_hint) }
    protected val mControlsWidget by lazyUi { requireViewById<ControlsWidget>(ViewIds.controls) }

    private var problem: Problem? = null
    private var playlistItem: PlaylistItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateLayout(inflater, container, FeedbackResourceIds.layout_problem_confirm_dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val behavior = behavior
        // The sheet opens fully, and with skipCollapsed a downward swipe does not stop at the
        // collapsed peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must hold a Problem under ARG_PROBLEM, or this cast throws.
        problem = arguments?.getSerializable(ARG_PROBLEM) as Problem
        bindTitleHint(mTitleHint, arguments?.getString(ARG_TITLE_HINT))

        mControlsWidget.positive.setOnClickListener {
            sendResult()
        }

        mControlsWidget.negative.setOnClickListener {
            cancel()
        }
    }

    protected fun bindTitleHint(view: TextView, text: String?) {
        view.text = text
        // The hint view is hidden when the text is null or empty, so a missing ARG_TITLE_HINT
        // leaves no blank line.
        ViewUtils.setVisible(view, text.isNullOrEmpty().not())
    }

    protected open fun describeProblem(): String {
        // Missing playlist or problem data becomes an empty field. For example, id 42, title Clip
        // and problem title No sound give the lines id: 42, Название: Clip and Причина: No sound.
        playlistItem = mViewModel.getCurrentPlaylistItem()
        val id = playlistItem?.contentId ?: ""
        val title = playlistItem?.getCachedTitle() ?: ""
        val description = problem?.title ?: ""
        return String.format("id: %s\nНазвание: %s\nПричина: %s", id, title, description)
    }

    protected open fun sendResult() {
        // The report is built before dismiss, so subclass overrides that read this dialog's views
        // see their current contents.
        mViewModel.sendFeedback(describeProblem())
        dismiss()
        // This dialog must be shown from a fragment, because that fragment's child fragments are
        // searched for the listener next.
        val parent = parentFragment!!
        // The topmost sibling screen implementing IListener (the one that opened this dialog; screens
        // below it stay added) gets the result, otherwise the host activity.
        val listener =
            parent.childFragmentManager.fragments.lastOrNull { it is IListener } as? IListener ?:
            parent.activity as IListener
        listener.onProblemConfirmed(problem!!)
    }

    protected open fun cancel() {
        dismiss()
    }
}
