/*
 * Wires the two buttons of the inherited dialog: positive calls the inherited onTimerFinished
 * directly, and negative dismisses the dialog without calling it.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.View
import ru.pelraro.channel.R

class DiscommendVideoDialog : OpenDiscommendVideoDialog() {

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireViewById<View>(R.id.positive_button).setOnClickListener {
      onTimerFinished()
    }
    requireViewById<View>(R.id.negative_button).setOnClickListener {
      dismiss()
    }
  }
}
