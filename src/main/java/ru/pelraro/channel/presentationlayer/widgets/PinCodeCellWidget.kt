/*
 * A single pin-code cell drawn only by its background. It sizes itself for a LinearLayout parent
 * and swaps its drawable according to the EMPTY, FILL or ERROR state.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import ru.pelraro.channel.features.pincode.Dimens
import ru.pelraro.channel.features.pincode.DrawableIds

class PinCodeCellWidget(context : Context,
                        attrs : AttributeSet? = null,
                        defStyleAttr : Int = 0,
                        defStyleRes : Int = 0)
    : View(context,attrs,defStyleAttr,defStyleRes) {

    enum class States {
        EMPTY,
        FILL,
        ERROR
    }

    init {
        // The cell width dimension is used for both width and height, so the cell is square.
        val params = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(Dimens.pincode_cell_width),
                resources.getDimensionPixelSize(Dimens.pincode_cell_width))
        val marginH = resources.getDimensionPixelSize(Dimens.pincode_cell_horizontal_margins)
        val marginV = resources.getDimensionPixelSize(Dimens.pincode_cell_vertical_margins)
        params.setMargins(marginH,marginV,marginH,marginV)
        layoutParams = params
        // New cells start with the empty-cell background.
        setState(States.EMPTY)
    }

    /**
     * Each state maps to exactly one drawable; calling this again with a new state replaces the
     * background.
     */
    public fun setState(state : States) {
        val backgrId = when(state) {
            States.EMPTY -> DrawableIds.ic_cell_empty
            States.FILL -> DrawableIds.ic_cell_filled
            States.ERROR -> DrawableIds.ic_cell_error
        }
        setBackgroundResource(backgrId)
    }
}
