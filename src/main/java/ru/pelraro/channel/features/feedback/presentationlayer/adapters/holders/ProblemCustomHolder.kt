/*
 * Binds a feedback form row to a Problem: name, email and description editors write each change
 * straight into the Problem's customData, so a recycled row keeps what the user typed. bind copies
 * those stored values back and shows the nested attachments list only when the Problem has
 * attachments. The submit button validates the email and description and hands the completed
 * Problem to onProblemConfirmed. Deletions from the nested attachments adapter come back through
 * onDelete and remove entries from the bound Problem's list.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.adapters.holders

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.features.feedback.FeedbackStrings
import ru.pelraro.channel.features.feedback.ViewIds
import ru.pelraro.channel.features.feedback.adapters.ImageAttachmentsAdapter
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemConfirmDialog
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class ProblemCustomHolder(
    val layoutInflater: LayoutInflater,
    view: View,
    val listener: CustomListener
) : ItemViewHolder<Problem>(view), ImageAttachmentsAdapter.Listener {
    protected val name by lazy { findView(ViewIds.name) as EditText }
    protected val email by lazy { findView(ViewIds.email) as EditText }
    protected val title by lazy { findView(ViewIds.title) as TextView }
    protected val recycler by lazy { findView(ViewIds.recycler) as RecyclerView }
    protected val screenshot by lazy { findView(ViewIds.screenshot) as TextView }
    protected val submitButton by lazy { findView(ViewIds.submit_button) as TextView }
    protected val description by lazy { findView(ViewIds.problem_description) as EditText }
    protected val attachmentsAdapter by lazy { ImageAttachmentsAdapter(layoutInflater, this) }

    init {
        submitButton.apply {
            setOnClickListener {
                // A blank email is accepted; a non-blank one must match Patterns.EMAIL_ADDRESS, so
                // "" passes and "abc" fails.
                val isEmailValid = email.text.isNullOrBlank() || isEmailValid()
                // On failure the field shows the error text, onAttachmentRemove gets this row's
                // position, and no Problem is built.
                if (!isEmailValid) {
                    email.error = this@ProblemCustomHolder.context.getText(FeedbackStrings.caption_support_service_email_error)
                    listener.onAttachmentRemove(adapterPosition)
                    return@setOnClickListener
                }

                // Checked only after the email passes, so at most one field shows an error per
                // tap.
                if (description.text.isNullOrBlank()) {
                    description.error =
                            this@ProblemCustomHolder.context.getText(FeedbackStrings.caption_support_service_description_error)
                    listener.onAttachmentRemove(adapterPosition)
                    return@setOnClickListener
                }

                listener.onProblemConfirmed(buildProblem())
            }
        }
        screenshot.apply {
            setOnClickListener({ listener.onSubmit() })
        }
        name.apply {
            // The watcher also fires for the setText calls in bind. With no bound data the safe
            // calls drop the edit.
            addTextChangedListener(TextChangedWatcher({ data?.customData?.name = it }))
        }
        email.apply {
            addTextChangedListener(TextChangedWatcher({ data?.customData?.email = it }))
        }
        description.apply {
            addTextChangedListener(TextChangedWatcher({ data?.customData?.description = it }))
        }
    }

    override fun bind(item: Any?) {
        super.bind(item)
        title.text = this@ProblemCustomHolder.data?.title
        name.setText(this@ProblemCustomHolder.data?.customData?.name, TextView.BufferType.EDITABLE)
        email.setText(this@ProblemCustomHolder.data?.customData?.email, TextView.BufferType.EDITABLE)
        description.setText(this@ProblemCustomHolder.data?.customData?.description, TextView.BufferType.EDITABLE)
        recycler.adapter = this@ProblemCustomHolder.attachmentsAdapter
        // bind requires a non-null Problem here, otherwise the !! throws.
        val hasAttachments = this@ProblemCustomHolder.data!!.attachments.isNotEmpty()
        // The adapter's items are replaced only when there are attachments; with none the list is
        // hidden instead, so leftover items from an earlier bind are not shown.
        if (hasAttachments) {
            attachmentsAdapter.setItems(this@ProblemCustomHolder.data!!.attachments)
        }
        recycler.setVisible(hasAttachments)
    }

    override fun onDelete(position: Int) {
        // Removes the entry at the position reported by the attachment row from the bound
        // Problem's own attachments list.
        data?.attachments?.removeAt(position)
    }

    /**
     * Reads the current editor texts rather than customData, stores them as a new CustomData
     * together with the existing attachments list, and returns the same Problem object, not a
     * copy.
     */
    protected fun buildProblem(): Problem {
        val data = Problem.CustomData(name.text.toString(), email.text.toString(),
                description.text.toString(), this.data!!.attachments)
        this.data!!.customData = data
        return this.data!!
    }

    protected fun isEmailValid(): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email.text).matches();
    }

    /**
     * onProblemConfirmed, which the submit button calls, comes from
     * ProblemConfirmDialog.IListener.
     */
    interface CustomListener : ProblemConfirmDialog.IListener {

        fun onSubmit()

        fun onAttachmentRemove(position: Int)
    }

    /**
     * Adapts TextWatcher to one callback that receives the whole text after each change; the other
     * two hooks do nothing.
     */
    class TextChangedWatcher(private val callback: (String) -> Unit) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            callback.invoke(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Ingnore me
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Ingnore me
        }

    }

}
