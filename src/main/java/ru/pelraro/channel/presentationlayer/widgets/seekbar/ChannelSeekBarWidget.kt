/*
 * A titled seekbar row with value and subtitle texts that reports its position through a single
 * callback, scaled by the step size. configureRange sets the step and the seekbar maximum, and
 * setValueChangeCallback installs the callback and the seekbar listener. setCurrentProgress moves
 * the bar while suppressing the listener's own report, and then sends one notification itself.
 */
package ru.pelraro.channel.presentationlayer.widgets.seekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.ViewIds

class ChannelSeekBarWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    protected val seekbar by lazy { findViewById<SeekBar>(ViewIds.seekbar)!! }
    protected val titleTextView by lazy { findViewById<TextView>(ViewIds.title)!! }
    protected val valueTextView by lazy { findViewById<TextView>(ViewIds.value)!! }
    protected val subtitleTextView by lazy { findViewById<TextView>(ViewIds.subtitle)!! }
    var callback: (Int) -> Unit = { }
    protected var mStep = 1
    /**
     * True only while setCurrentProgress writes the progress, so onProgressChanged skips its
     * notification.
     */
    private var settingProgress = false

    fun configureRange(maxValue: Int, stepSize: Int) {
        mStep = stepSize
        // With a step other than 1 the seekbar counts steps, rounded down to whole steps
        val hasFiniteStep = stepSize == 1
        if (hasFiniteStep) {
            seekbar.max = maxValue
        } else {
            // For example, maxValue 100 and stepSize 15 give (100 - 10) / 15 = 6 steps, so the
            // positions map to 0..90.
            seekbar.max = (maxValue - (maxValue % stepSize)) / stepSize
        }
    }

    fun getCurrentProgress(): Int {
        // Converts the step count back to a value, e.g. progress 4 with step 15 gives 60.
        return seekbar.progress * mStep
    }

    fun setCurrentProgress(value: Int) {
        settingProgress = true
        seekbar.progress = value
        settingProgress = false
        notifyValueChanged(value)
    }

    fun setSubtitle(text: CharSequence) {
        subtitleTextView.text = text
    }

    fun setTitle(text: String) {
        titleTextView.text = text
    }

    fun setTitle(resId: Int) {
        titleTextView.setText(resId)
    }

    fun setValueChangeCallback(callback: (Int) -> Unit) {
        this.callback = callback
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!settingProgress) notifyValueChanged(progress)
            }
        })
    }

    fun setValueText(text: CharSequence) {
        valueTextView.text = text
    }

    protected fun notifyValueChanged(value: Int) {
        // Every report, whether from the user or from setCurrentProgress, is multiplied by the
        // step.
        callback(value * mStep)
    }
}
