/*
 * Collects a new pin code of length four in a bottom-sheet dialog and returns it to an IListener.
 * Keypad presses go to PinCodeResetViewModel. Its state LiveData switches the screen between
 * input, the confirm title, error display and completion, while its merged-value LiveData mirrors
 * the typed characters into the holder. The flow argument only chooses the subtitle caption. On
 * SUCCESS the dialog closes and passes the model's current merged value, as text, to a listener
 * found among the parent's child fragments or, failing that, the activity.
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
import ru.pelraro.channel.features.onboarding.presentationlayer.pincode.fragments.pages.PinCodeScreenHolder
import ru.pelraro.channel.features.pincode.PinCodeIds
import ru.pelraro.channel.features.pincode.PinCodeLayouts
import ru.pelraro.channel.features.pincode.PincodeResetStrings
import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel
import ru.pelraro.channel.presentationlayer.models.PinCodeResetViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class PincodeResetDialog : BaseBottomDialog() {

    interface IListener {
        fun onPinCodeEntered(pinCode: String)
    }

    private var flow: Flows? = null

    protected val mViewModel: PinCodeResetViewModel by viewModel()
    protected val mPinCodeHolder: PinCodeScreenHolder by lazy { view as PinCodeScreenHolder }
    protected val mError: View by lazy { findView(PinCodeIds.error) }
    /**
     * Like the other lazy view lookups, this is only valid once the view has been created, and it
     * throws if the found view is not a TextView.
     */
    protected val mTitle: TextView by lazy { findView(PinCodeIds.title) as TextView }
    protected val mSubtitle: TextView by lazy { findView(PinCodeIds.subtitle) as TextView }

    protected val viewModel: PinCodeResetViewModel
        get() = mViewModel

    protected fun showConfirmTitle() {
        mTitle.setText(PincodeResetStrings.title_pincode_reset_confirm)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        with(behavior) {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ViewUtils.inflateSafely(
            inflater, PinCodeLayouts.content_pincode_reset_dialog, container
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        flow = Flows.from(requireArguments(), ARG_FLOW_KEY)

        // CHILD_MODE gets its own caption; every other flow value falls through to the reset-input
        // caption.
        when(flow) {
            Flows.CHILD_MODE -> mSubtitle.setText(
                PincodeResetStrings.caption_pincode_child_mode
            )
            else -> {
                mSubtitle.setText(
                    PincodeResetStrings.caption_pincode_reset_input
                )
            }
        }

        mPinCodeHolder.setPinLength(4)
        with(mPinCodeHolder) {
            keyboardWidget.addListener { viewModel.onButton(it) }
        }

        // Null states are ignored, and states not listed here leave the screen unchanged.
        viewModel.getState().observe(this, Observer {
            if(it != null) {
                when (it) {
                    BasePinCodeViewModel.States.INPUT -> showInputState()
                    BasePinCodeViewModel.States.CONFIRM -> showConfirmTitle()
                    BasePinCodeViewModel.States.ERROR -> showError()
                    BasePinCodeViewModel.States.SUCCESS -> notifyResetComplete()
                    else -> {
                    }
                }
            }
        })
        // The merged value is converted with toString before it is handed to the holder; any
        // non-empty value hides a previous error.
        viewModel.getMergedValue().observe(this, Observer {
            if (it.isNotEmpty()) {
                ViewUtils.setInvisible(mError, true)
            }
            mPinCodeHolder.currentInput = it.toString()
        })
    }

    /**
     * Hides the subtitle so the error text takes its place; the reset waits until the widget
     * reports the end of its error display.
     */
    protected fun showError() {
        ViewUtils.setInvisible(mSubtitle, true)
        ViewUtils.setInvisible(mError, false)
        mPinCodeHolder.findPinCodeWidget().showError(onEnd = { viewModel.reset() })
    }

    /**
     * Restores the reset title and subtitle and hides the error. This undoes both showConfirmTitle
     * and showError when the state returns to INPUT.
     */
    protected fun showInputState() {
        mTitle.setText(PincodeResetStrings.title_pincode_reset)
        ViewUtils.setInvisible(mSubtitle, false)
        ViewUtils.setInvisible(mError, true)
    }

    protected fun notifyResetComplete() {
        dismiss()

        // The string template turns a null merged value into the text "null" rather than failing.
        // The listener lookup throws if there is no parent fragment or if neither a child fragment
        // nor the activity implements IListener.
        with(parentFragment!!) {
            ((childFragmentManager.fragments.find { it is IListener }
                ?: activity) as IListener).onPinCodeEntered("${viewModel.getMergedValue().value}")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val ARG_FLOW_KEY = "flow"
    }
}
