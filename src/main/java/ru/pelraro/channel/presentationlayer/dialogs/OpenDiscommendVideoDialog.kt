/*
 * Shows a bottom-sheet countdown for one playlist item taken from the arguments. When the view is
 * created, it observes the countdown text and the finished event, then restarts the view-model
 * timer with a length in seconds from a resource. When the timer finishes, the dialog dismisses
 * itself and passes itself and the item to a listener. The listener is a child fragment of the
 * parent that implements IListener, otherwise the parent's activity.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.drawable.AppLayouts
import ru.pelraro.channel.drawable.ChannelResourceIds
import ru.pelraro.channel.drawable.ViewIds
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.models.DiscommendVideoViewModel

open class OpenDiscommendVideoDialog : BaseBottomDialog() {

    interface IListener {
        fun onDiscommendResult(dialog: DismissibleDialog, playlistItem: PlaylistItem?)
    }

    /**
     * Stays null when the arguments are missing or hold another type. It is passed to the listener
     * unchanged.
     */
    private var playlistItem: PlaylistItem? = null

    protected val mViewModel: DiscommendVideoViewModel by viewModel()
    /**
     * Resolved on first use and null if the layout has no timer view.
     */
    protected val timeLeftTextView by lazy { findView(ViewIds.timer) as TextView? }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        playlistItem = arguments?.getSerializable(ARG_DATA) as? PlaylistItem
        return inflateLayout(
            inflater, container,
            AppLayouts.content_discommend_dialog
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.countdownText.observe(this, Observer { timeLeftTextView?.text = it })
        mViewModel.finishedEvent.observe(this, Observer { onTimerFinished() })
        val seconds = resources.getInteger(ChannelResourceIds.discommend_dialog_timer)
        // Runs on every view creation, so a recreated view starts the countdown again from the
        // full length.
        mViewModel.restart(seconds)
    }

    fun onTimerFinished() {
        // Dismisses first, then reports the result, handing this dialog to the listener.
        dismiss()
        val parent: Fragment = parentFragment!!
        // A sibling fragment implementing the listener wins over the host activity
        val listener: IListener =
            parent.childFragmentManager.fragments.find { it is IListener }
                ?.let { it as IListener }
                ?: parent.activity as IListener
        listener.onDiscommendResult(this, playlistItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The key under which the caller stores the serializable PlaylistItem.
         */
        const val ARG_DATA = "arg_data"
    }
}
