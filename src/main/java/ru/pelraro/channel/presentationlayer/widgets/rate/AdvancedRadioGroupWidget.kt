/*
 * Single-choice group over three-state children. Clicking a child that is not checked checks it
 * and marks every other child UNCHECKED, while clicking the checked child returns all of them to
 * DEFAULT. Only these clicks notify checkedChangeListener; setSelected and clearSelection change
 * the states and selectedItemView without notifying.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

open class AdvancedRadioGroupWidget(context: Context, attrs: AttributeSet? = null): LinearLayout(context, attrs) {

    var checkedChangeListener: CheckedChangeListener? = null

    var selectedItemView: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Every inflated child starts in DEFAULT, and onCleared fires if a listener is already
        // set.
        resetAndNotify()
    }

    override fun onViewAdded(child: View?) {
        // Every child must be a CheckableFrameLayout (an AdvancedToggleButton), or adding it throws ClassCastException.
        val checkable = child as CheckableFrameLayout
        // The state is read when the click happens, so a second click on the selected child clears
        // the whole group.
        checkable.setOnClickListener {
            when (checkable.getSelectionState()) {
                AdvancedCheckable.SelectionState.CHECKED -> resetAndNotify()
                else -> {
                    setSelectedAndNotify(it)
                }
            }
        }
        super.onViewAdded(child)
    }

    fun setSelected(buttonView: View) {
        (0 until childCount).forEach {
            val checkable = getChildAt(it) as AdvancedCheckable
            // Children are matched to buttonView by identity. If buttonView is not a child, every
            // child ends UNCHECKED, yet selectedItemView still points to it.
            if (checkable == buttonView) {
                markChecked(checkable)
            } else {
                markUnchecked(checkable)
            }
        }
        selectedItemView = buttonView
    }

    protected fun setSelectedAndNotify(buttonView: View) {
        setSelected(buttonView)
        // The listener gets the view id, so children need distinct ids to be told apart.
        checkedChangeListener?.onItemSelected(buttonView.id)
    }

    fun clearSelection() {
        (0 until childCount).forEach {
            markDefault(getChildAt(it) as CheckableFrameLayout)
        }
        selectedItemView = null
    }

    protected fun resetAndNotify() {
        clearSelection()
        checkedChangeListener?.onCleared()
    }

    fun markUnchecked(buttonView: AdvancedCheckable) {
        buttonView.setSelectionState(AdvancedCheckable.SelectionState.UNCHECKED)
    }

    fun markDefault(buttonView: AdvancedCheckable) {
        buttonView.setSelectionState(AdvancedCheckable.SelectionState.DEFAULT)
    }

    fun markChecked(buttonView: AdvancedCheckable) {
        buttonView.setSelectionState(AdvancedCheckable.SelectionState.CHECKED)
    }

    interface CheckedChangeListener {
        fun onItemSelected(itemKey: Int)

        /**
         * Called when a check is reset including check removal by the user.
         */
        fun onCleared()
    }
}
