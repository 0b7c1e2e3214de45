/*
 * Extends the problem confirmation with a free-text message field. The accept button starts
 * disabled, and a text watcher enables it only while the field holds non-blank text.
 * describeProblem adds the typed message below the inherited id, title and reason lines.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ru.pelraro.channel.features.feedback.FeedbackResourceIds
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.presentationlayer.dialogs.inflateLayout
import ru.pelraro.channel.presentationlayer.dialogs.requireViewById
import ru.pelraro.channel.presentationlayer.fragments.lazyUi

class ProblemCustomConfirmDialog : ProblemConfirmDialog() {
    companion object

    protected val input by lazyUi { requireViewById<EditText>(ViewIds.input) }
    protected val acceptButton by lazyUi { requireViewById<TextView>(ViewIds.positive_button) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateLayout(inflater, container, FeedbackResourceIds.layout_problem_custom_confirm_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The watcher fires only on edits, so the button needs this explicit disabled state while
        // the field starts empty.
        setAcceptButtonEnabled(false)
        input.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text, such as three spaces, counts as blank and keeps the button
                // disabled. A null Editable also keeps it disabled.
                val enabled = s?.isNotBlank() ?: false
                setAcceptButtonEnabled(enabled)
            }
        })
    }

    // A disabled accept button is also shown half transparent.
    protected fun setAcceptButtonEnabled(enabled: Boolean) {
        when (enabled) {
            true -> {
                acceptButton.setEnabled(true)
                acceptButton.alpha = 1F
            }
            false -> {
                acceptButton.setEnabled(false)
                acceptButton.alpha = 0.5F
            }
        }
    }

    override fun describeProblem(): String {
        // Appends one line to the report. Typing Hello yields the base report followed by
        // Сообщение: Hello.
        return String.format("%s\nСообщение: %s", super.describeProblem(), input.text)
    }
}
