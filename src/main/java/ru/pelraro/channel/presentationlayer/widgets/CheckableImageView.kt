/*
 * An ImageView implementing Checkable that adds the android state_checked state to its drawable
 * state while checked, so state-list drawables can show it; setChecked refreshes the drawable
 * state only on a real change, and toggle goes through it.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.ImageView

class CheckableImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs), Checkable {

  companion object {

    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    /**
     * Merges two sets of states.
     */
    internal fun mergeStates(stateSet: IntArray?, otherState: IntArray?): IntArray? {
      return ImageView.mergeDrawableStates(stateSet, otherState)
    }
  }

  private var checked: Boolean = false

  override fun isChecked(): Boolean {
    return checked
  }

  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // One extra slot is reserved because mergeDrawableStates writes the checked state into this
    // array in place, so its return value can be ignored.
    val drawableState = super.onCreateDrawableState(extraSpace + 1)
    if (isChecked) {
      CheckableImageView.mergeStates(drawableState, CheckableImageView.CHECKED_STATE_SET)
    }
    return drawableState
  }

  override fun setChecked(checked: Boolean) {
    if (this.checked == checked) {
      return
    }
    this.checked = checked
    refreshDrawableState()
  }

  override fun toggle() {
    isChecked = !checked
  }
}
