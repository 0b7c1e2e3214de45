/*
 * Shows a bottom-sheet dialog that asks for a pin code of length four and reports success through
 * IListener. Keypad presses go to the injected BasePinCodeViewModel, and its two LiveData streams
 * drive the view. The state stream handles the outcome: SUCCESS notifies a listener, ERROR shows
 * the error, and DISMISS closes the dialog. The input-text stream mirrors the typed characters
 * into the holder. The flow read from the arguments in onViewCreated is handed back unchanged, so
 * notifyFlowCompleted depends on onViewCreated having run first.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.R
import ru.pelraro.channel.features.onboarding.presentationlayer.pincode.fragments.pages.PinCodeScreenHolder
import ru.pelraro.channel.presentationlayer.models.BasePinCodeViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

open class PincodeConfirmDialog : BaseBottomDialog() {

    interface IListener {
        fun onPincodeConfirmed(flow: Flows)
    }

    private var flow: Flows? = null

    protected val mViewModel: BasePinCodeViewModel by viewModel()
    /**
     * Assumes the root view inflated in onCreateView is a PinCodeScreenHolder; reading it before a
     * view exists throws, because the cast is applied to a null view.
     */
    protected val mPinCodeHolder: PinCodeScreenHolder by lazy { view as PinCodeScreenHolder }
    protected val mError: View by lazy { findView(R.id.error) }

    protected val viewModel: BasePinCodeViewModel
        get() = mViewModel

    protected fun showError() {
        ViewUtils.setInvisible(mError, false)
        // The wrong input stays on screen until the widget signals the end of its error display;
        // only then is the view model reset.
        mPinCodeHolder.findPinCodeWidget().showError(onEnd = { viewModel.reset() })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Opening fully and skipping the collapsed state means a drag down dismisses the sheet
        // instead of leaving it half-open.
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
        return ViewUtils.inflateSafely(inflater, R.layout.content_pincode_confirm_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if the dialog was created without arguments.
        flow = Flows.from(requireArguments(), ARG_FLOW_KEY)

        mPinCodeHolder.setPinLength(4)
        with(mPinCodeHolder) {
            keyboardWidget.addListener { viewModel.handleButton(it) }
        }

        findView<View>(R.id.reset).setOnClickListener {
            // open reset pincode flow
            dismiss()

            // The same arguments, including the flow key, are forwarded to the captcha dialog.
            findNavController()
                .navigate(R.id.captcha_math_dialog, requireArguments())
        }

        viewModel.getState().observe(this, Observer {
            if(it != null) {
                when (it) {
                    BasePinCodeViewModel.States.SUCCESS -> notifyFlowCompleted()
                    BasePinCodeViewModel.States.ERROR -> showError()
                    BasePinCodeViewModel.States.DISMISS -> dismiss()
                    else -> {
                    }
                }
            }
        })
        // Any non-empty input hides a previous error, so typing again clears the failure; an empty
        // value leaves the error as it is.
        viewModel.getInputText().observe(this, Observer {
            if (it.isNotEmpty()) {
                ViewUtils.setInvisible(mError, true)
            }
            mPinCodeHolder.currentInput = it
        })

        (findView(R.id.title) as TextView).setText(R.string.title_kids_exit)
    }

    protected fun notifyFlowCompleted() {
        dismiss()

        // Delivers the result to the first child fragment of the parent that implements IListener,
        // falling back to the activity. Both parentFragment!! and the cast throw when there is no
        // parent fragment or no implementer, and flow!! throws if onViewCreated never set it.
        with(parentFragment!!) {
            ((childFragmentManager.fragments.find { it is IListener }
                ?: activity) as IListener).onPincodeConfirmed(flow!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val ARG_FLOW_KEY = "flow"
    }
}
