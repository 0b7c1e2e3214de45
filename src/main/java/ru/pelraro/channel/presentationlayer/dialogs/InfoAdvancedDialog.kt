/*
 * Shows a title and a text taken from the fragment arguments in a fully expanded bottom sheet and
 * hides either one when it is missing or empty. An optional share button appears when ARG_SHARE is
 * true. A share click passes the dialog itself to an IListener: the first child fragment of the
 * parent fragment that implements it, or else the parent's activity.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.pelraro.channel.R
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class InfoAdvancedDialog : BaseBottomDialog() {

  protected val mTitle by lazy {
    requireViewById(R.id.title) as TextView
  }
  protected val mText by lazy {
    requireViewById(R.id.text) as TextView
  }
  protected val mShare by lazy {
    requireViewById(R.id.share) as TextView
  }

  /**
   * Null and empty text both hide the view, so a missing argument leaves no blank row.
   */
  protected fun bindText(view: TextView, text: String?) {
    view.text = text
    view.setVisible(text != null && text.isNotEmpty())
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflateLayout(inflater, container, R.layout.content_channel_info)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindText(mTitle, this.arguments?.getString(ARG_TITLE))
    bindText(mText, this.arguments?.getString(ARG_TEXT))
    // With no arguments, or no ARG_SHARE key, the share button stays hidden.
    val share = this.arguments?.getBoolean(ARG_SHARE) ?: false
    mShare.setVisible(share)
    mShare.setOnClickListener {
      // The listener is a sibling fragment or, failing that, the host activity
      val listener = run {
        val parent = parentFragment!!
        val childFragment = parent.childFragmentManager
          .fragments
          .firstOrNull { it is IListener }
        childFragment ?: parent.activity as IListener
      } as IListener
      // Passes this dialog, so the listener gets it as a DismissibleDialog.
      listener.onShareRequested(this)
    }
  }

  interface IListener {
    fun onShareRequested(dialog: DismissibleDialog)
  }

  companion object {
    const val ARG_TITLE = "arguments_title"
    const val ARG_TEXT = "arguments_text"
    const val ARG_SHARE = "arguments_share"
  }
}
