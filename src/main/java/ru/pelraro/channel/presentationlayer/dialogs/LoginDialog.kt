/*
 * Shows a bottom-sheet login prompt that is expanded from the start and marks the first launch as
 * done through the view model each time it is created. When the view is built, it watches the
 * account and closes the dialog once the account reports success. The mail button starts a login
 * through the view model and notifies a listener. The legal text gets two tappable phrases that
 * open web pages. Both the mail click and the dismissal look up the listener the same way: a child
 * fragment of the parent that implements IListener, otherwise the parent's activity.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.R
import ru.pelraro.channel.presentationlayer.models.LoginViewModel
import ru.pelraro.channel.presentationlayer.openWebPageInCustomTabs
import ru.pelraro.channel.presentationlayer.spans.ActionClickableSpan

class LoginDialog : BaseBottomDialog() {

    interface IListener {
        fun onMailLoginClicked()

        fun onDialogDismissed()
    }

    protected val mViewModel: LoginViewModel by viewModel()

    /**
     * Spans only the first occurrence of the phrase and does nothing if the phrase is absent. For
     * example, the phrase "privacy policy" in "Read the privacy policy" gives start 9 and end 23.
     * The link string is resolved only when the span is tapped.
     */
    protected fun SpannableStringBuilder.setLink(@StringRes partResId: Int,
                                                 @StringRes linkResId: Int) {
        val part = getString(partResId)
        val start = indexOf(part)
        if (start < 0) return
        val end = start + part.length
        setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        setSpan(ActionClickableSpan {
            val link = getString(linkResId)
            openWebPageInCustomTabs(link)
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With skipCollapsed set, hiding the sheet goes straight to hidden instead of stopping at
        // the collapsed height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first launch is marked done each time the dialog is created, including when it is
        // recreated after a configuration change.
        mViewModel.markFirstLaunchDone()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflateLayout(inflater, container, R.layout.content_authorization_dialog)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The `!!` throws if the dialog was not shown from a fragment. The cast throws if neither
        // a child fragment nor the activity implements IListener.
        val parent = parentFragment!!
        // A sibling fragment implementing the listener wins over the host activity
        val listener: IListener = parent.childFragmentManager.fragments.find { it is IListener }?.let { it as IListener }
                ?: parent.activity as IListener
        listener.onDialogDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A success result dismisses the dialog, which then reaches onDismiss and notifies the
        // listener.
        mViewModel.getAccount().observe(viewLifecycleOwner, Observer {
            if (it.isSuccessState) {
                dismissSafely()
            }
        })

        view.findViewById<View>(R.id.mail_login)!!.setOnClickListener {
            // The view model is asked to log in before the listener hears about the click. The
            // listener is found the same way as in onDismiss.
            mViewModel.loginWithProvider("mail")
            val parent = parentFragment!!
            val listener: IListener = parent.childFragmentManager.fragments.find { it is IListener }?.let { it as IListener }
                    ?: parent.activity as IListener
            listener.onMailLoginClicked()
        }

        val legal = view.findViewById<TextView>(R.id.legal)!!
        // ClickableSpan reacts to taps only when the TextView uses LinkMovementMethod.
        legal.movementMethod = LinkMovementMethod.getInstance()
        legal.setLinksClickable(true)
        legal.text = SpannableStringBuilder(getString(R.string.text_login_legal)).also {
            it.setLink(R.string.text_login_legal_privacy, R.string.link_login_legal_privacy)
            it.setLink(R.string.text_login_legal_agreement, R.string.link_login_legal_agreement)
        }

        view.findViewById<View>(R.id.cancel_action)!!.setOnClickListener { dismissSafely() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
