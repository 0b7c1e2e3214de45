/*
 * Turns a raw seekbar value into display updates on a ChannelSeekBarWidget, and because it is a
 * function of Int it can be passed to setValueChangeCallback directly.
 */
package ru.pelraro.channel.presentationlayer.widgets.seekbar

import android.content.res.Resources
import androidx.annotation.ArrayRes
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

abstract class SeekBarValueBinding(
        private val parent: ChannelSeekBarWidget,
        @ArrayRes
        private val arrayRes: Int,
        private val minValue: Int,
        maxValue: Int) : (Int) -> Unit {

    private val mResources: Resources = parent.resources

    protected open fun formatSubtitle(value: Int): CharSequence {
        return ViewUtils.getQuantityString(mResources, arrayRes, value)
    }

    protected open fun formatValue(value: Int): CharSequence = value.toString()

    open fun applyValue(value: Int) {
        // Each output uses the value offset by minValue: with minValue 6, a callback value of 12
        // is applied, formatted and shown as 18.
        applyStep(value + minValue)
        parent.setSubtitle(formatSubtitle(value + minValue))
        parent.setValueText(formatValue(value + minValue))
    }

    override fun invoke(value: Int) {
        applyValue(value)
    }

    abstract public fun applyStep(value: Int)
}
