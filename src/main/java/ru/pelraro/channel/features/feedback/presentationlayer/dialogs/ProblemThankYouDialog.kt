/*
 * Shows a themed thank-you dialog from its own layout, with a single OK button that dismisses it.
 * It sends nothing and reports no result to any listener.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.StyleResourceIds
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.presentationlayer.dialogs.BaseDialog
import ru.pelraro.channel.presentationlayer.dialogs.inflateLayout
import ru.pelraro.channel.presentationlayer.dialogs.requireViewById
import ru.pelraro.channel.presentationlayer.fragments.lazyUi

class ProblemThankYouDialog : BaseDialog() {
    protected val okButton by lazyUi { requireViewById<TextView>(ViewIds.ok_button) }

    /**
     * Supplies this dialog's style in place of the default theme.
     */
    override fun getTheme() = StyleResourceIds.ProblemThankYouDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateLayout(layoutInflater, container, FeedbackResourceIds.layout_problem_thank_you_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissing is all the OK button does. Unlike the confirmation dialogs, no listener is
        // notified.
        okButton.setOnClickListener { dismiss() }
    }
}
