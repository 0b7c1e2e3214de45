/*
 * A relative layout that can be checked, and while checked it adds the activated and checked
 * states to its drawable state. setChecked stores the flag and refreshes the drawable state, which
 * rebuilds it through onCreateDrawableState.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout

class RelativeWidget(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs), Checkable {

    companion object {
        fun mergeStates(set1: IntArray, set2: IntArray): IntArray {
            return View.mergeDrawableStates(set1, set2)
        }
        private val CHECKED_STATE_SET = intArrayOf(
            android.R.attr.state_activated,
            android.R.attr.state_checked
        )
    }

    protected var mChecked: Boolean = false


    override fun isChecked(): Boolean = mChecked


    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Two extra slots are reserved for the two states merged in below; mergeDrawableStates
        // writes into this array in place.
        val drawableState = super.onCreateDrawableState(extraSpace + 2)
        if (isChecked) {
            mergeStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }


    override fun setChecked(state: Boolean) {
        // Setting the same value again is a no-op, so no redraw or state refresh happens.
        if (mChecked == state) {
            return
        }

        mChecked = state
        invalidate()
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !isChecked
    }
}
