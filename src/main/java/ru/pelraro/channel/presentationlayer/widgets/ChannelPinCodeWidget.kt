/*
 * A horizontal row of PinCodeCellWidget cells showing how many PIN characters are entered. Setting
 * pinCount replaces all cells, and setting input stores the text and fills one cell per character
 * while emptying the rest, so pinCount must be set before input. showError marks every cell as
 * error and shakes the row.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import ru.pelraro.channel.presentationlayer.animation.shake

class ChannelPinCodeWidget @JvmOverloads constructor(
  context: Context, attrs:

  AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

  var input: CharSequence
    get() = pincodeValue
    set(value) {
      pincodeValue = value

      // Example: with pinCount 4 and input "12", cells 0 and 1 become FILL and cells 2 and 3
      // EMPTY; characters beyond pinCount are kept but shown by no cell.
      for (i in 0 until pinCount) {
        val widget = getChildAt(i) as PinCodeCellWidget
        if (i < value.length) {
          widget.setState(PinCodeCellWidget.States.FILL)
        } else {
          widget.setState(PinCodeCellWidget.States.EMPTY)
        }
      }
    }

  protected var pincodeValue: CharSequence

  var pinCount: Int = 0
    set(value) {
      field = value
      rebuildCells(value)
    }

  protected fun rebuildCells(count: Int) {

    removeAllViews()

    for (i in 0 until count) {
      val cell = createCell()
      addView(cell)
    }
  }

  protected fun createCell(): View {
    val widget = PinCodeCellWidget(context)
    return widget
  }

  fun markErrorCells() {

    for (i in 0 until pinCount) {
      val widget = getChildAt(i) as PinCodeCellWidget
      widget.setState(PinCodeCellWidget.States.ERROR)
    }
  }

  fun showError(onStart: (()->Unit)? = null, onEnd: (()->Unit)? = null, onCancel: (()->Unit)? = null) {
    markErrorCells()
    shake(this, onStart, onEnd, onCancel)
  }

  init {
    orientation = LinearLayout.HORIZONTAL
    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    pincodeValue = ""
  }
}
