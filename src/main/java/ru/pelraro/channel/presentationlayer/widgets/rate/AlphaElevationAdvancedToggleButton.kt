/*
 * Toggle button that clips its corners to half its height once it is visible, giving a pill shape.
 * It raises its elevation to buttonsElevation only while CHECKED and drops it to zero for DEFAULT
 * and UNCHECKED.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import ru.pelraro.channel.presentationlayer.R
import ru.pelraro.channel.presentationlayer.widgets.CornerRadius
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class AlphaElevationAdvancedToggleButton(context: Context, attrs: AttributeSet? = null) : AlphaCheckableFrameLayout(context, attrs) {

    var buttonsElevation =  resources.getDimension(R.dimen.rate_button_elevation)

    init {
        ViewUtils.runWhenVisible(this) {
            CornerRadius.clipRadius(this, height / 2f)
        }
    }

    override fun setSelectionState(selectionState: AdvancedCheckable.SelectionState) {
        // The superclass handles the state first, and the elevation is set after it.
        super.setSelectionState(selectionState)
        val elevation = when (selectionState) {
            AdvancedCheckable.SelectionState.CHECKED -> buttonsElevation
            else -> 0f
        }
        this.elevation = elevation
    }
}
