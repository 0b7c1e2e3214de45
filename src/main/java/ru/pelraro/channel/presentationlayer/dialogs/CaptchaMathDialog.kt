/*
 * Shows a bottom-sheet math question, takes the answer from an on-screen keyboard, and reports the
 * flow it was opened with once the view model accepts the answer. Each key press goes to
 * CaptchaMathViewModel. The view model's state, question and input-text LiveData then drive the
 * views. ERROR marks the answer and shakes it before resetting the view model. SUCCESS dismisses
 * the dialog and passes the flow to a listener. The flow is read from the arguments in
 * onViewCreated, and dismissAndNotify needs it to be set by then.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.features.pincode.PinCodeIds
import ru.pelraro.channel.features.pincode.PinCodeLayouts
import ru.pelraro.channel.presentationlayer.animation.shake
import ru.pelraro.channel.presentationlayer.models.CaptchaMathViewModel
import ru.pelraro.channel.presentationlayer.widgets.inflateSafely
import ru.pelraro.channel.presentationlayer.widgets.setInvisible
import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget

class CaptchaMathDialog : BaseBottomDialog() {
    /**
     * Null until onViewCreated reads it from the arguments; dismissAndNotify unwraps it with !!.
     */
    private var flow: Flows? = null

    interface IListener{
        fun onFlowSelected(flow: Flows)
    }

    /**
     * Dismisses first and only then looks up the listener through parentFragment. It throws if the
     * dialog has no parent fragment, or if no child fragment and not the activity implements
     * IListener.
     */
    fun dismissAndNotify(){
        dismiss()
        val parent = parentFragment!!
        // The first child fragment of the parent implementing IListener, otherwise the parent's activity
        val listener = (parent.childFragmentManager.fragments.firstOrNull { it is IListener }
                ?: parent.activity as IListener) as IListener
        listener.onFlowSelected(flow!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bottomSheetBehavior = behavior
        // The sheet opens fully expanded, and with skipCollapsed it goes straight to hidden
        // instead of stopping at its collapsed height.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.skipCollapsed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflateSafely(PinCodeLayouts.content_captcha_math_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read before the observers are registered, so a SUCCESS state always finds the flow set.
        flow = Flows.from(requireArguments(), ARG_FLOW)

        mKeyboard.addListener {
            // Any key press hides an error shown earlier before the key reaches the view model.
            mError.setInvisible(true)
            viewModel.handleButton(it)
        }

        viewModel.getState().observe(viewLifecycleOwner, Observer {
            // Null states are ignored.
            it ?: return@Observer
            when(it){
                CaptchaMathViewModel.States.ERROR -> showError()
                CaptchaMathViewModel.States.SUCCESS -> dismissAndNotify()
                // Gives the answer the question's colors again, undoing the error color that
                // showError set.
                CaptchaMathViewModel.States.INPUT -> mAnswer.setTextColor(mMath.textColors)
                else -> {}
            }
        })
        viewModel.getQuestion().observe(viewLifecycleOwner, Observer {
            // A question of "3+4" is shown as "3+4=".
            mMath.text = "$it="
        })
        viewModel.getInputText().observe(viewLifecycleOwner, Observer {
            mAnswer.text = it
        })
    }

    /**
     * The view model is reset only when the shake ends, so the wrong answer stays on screen in the
     * error color for the whole animation.
     */
    protected fun showError(){
        mAnswer.setTextColor(mError.textColors)
        mError.setInvisible(false)
        mMathWrapper.shake(onEnd = { viewModel.reset() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Obtained through Koin; viewModel just returns this same instance.
     */
    protected val mViewModel: CaptchaMathViewModel by viewModel()
    protected val viewModel: CaptchaMathViewModel
        get() = mViewModel
    /**
     * Each view is looked up on first access, so it must not be touched before onViewCreated.
     */
    protected val mKeyboard by lazy {
        findView<KeyboardWidget>(PinCodeIds.keyboard)
    }
    protected val mMath by lazy {
        findView<TextView>(PinCodeIds.math)
    }
    protected val mAnswer by lazy {
        findView<TextView>(PinCodeIds.answer)
    }
    protected val mError by lazy {
        findView<TextView>(PinCodeIds.error)
    }
    protected val mMathWrapper by lazy {
        findView<View>(PinCodeIds.math_wrapper)
    }

    companion object {
        /**
         * Bundle key that onViewCreated passes to Flows.from.
         */
        const val ARG_FLOW = "flow"
    }
}
