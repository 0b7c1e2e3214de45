/*
 * Lets an AppCompatSpinner open only on a quick tap. An up event within the tap timeout of the
 * last down counts as a click and calls performClick; a longer press returns false on the up. Down
 * and every other event are consumed, so the spinner's own touch handling does not see them.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatSpinner

class SpinnerTouchListener(private val spinner: AppCompatSpinner) : View.OnTouchListener {

    private var lastDownTime: Long = 0

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when {
            event?.action == MotionEvent.ACTION_DOWN -> lastDownTime = System.currentTimeMillis()
            event?.action == MotionEvent.ACTION_UP -> {
                // Example: if the tap timeout were 100 ms, an up 80 ms after the down opens the
                // spinner, while one 300 ms after does not.
                val isClick = System.currentTimeMillis() - lastDownTime < ViewConfiguration.getTapTimeout()
                when {
                    isClick -> spinner.performClick()
                    else -> return false
                }
            }
        }
        return true
    }
}
