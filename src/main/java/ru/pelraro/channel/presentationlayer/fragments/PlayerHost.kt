/*
 * Describes what a screen hosting the player must expose: its root and overlay containers, the
 * player widgets, separate control states for portrait and landscape, and a way to show a
 * snackbar.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ru.pelraro.channel.presentationlayer.widgets.InAppPipWidget
import ru.pelraro.channel.presentationlayer.widgets.PlayerLayout
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget

interface PlayerHost {
  abstract class ControlState {
    var expanded = false
    var animating = false

    /**
     * Clears both flags without calling apply, so callers must apply the state themselves when
     * needed.
     */
    fun reset() {
      expanded = false
      animating = false
    }

    abstract fun apply()
  }

  val rootLayout: FrameLayout

  val portraitState: PlayerHost.ControlState

  val landscapeState: PlayerHost.ControlState

  val overlayContainer: ViewGroup

  val playerLayout2: PlayerLayout

  val inAppPipWidget: InAppPipWidget

  val playerWrapperWidget: PlayerWrapperWidget

  fun showSnackbar(text: CharSequence, duration: Int, buttonClick: Int, action: View.OnClickListener)
}
