/*
 * Checks that KeyboardWidget's keys, found by the ids in ViewIds, feed a BaseKeyboardInput limited
 * to four characters. PinInput records the text when the limit is reached and counts calls made
 * when delete finds the buffer empty. The input's handleButton is added as the widget's listener,
 * and keys are pressed with performClick.
 */
package ru.pelraro.channel.presentationlayer.input

import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KeyboardInputTest {

    /**
     * 4 is the character limit handed to BaseKeyboardInput.
     */
    private class PinInput : BaseKeyboardInput(4) {
        var full: String? = null
        var emptied = 0
        override fun onLimitReached() { full = text.toString() }
        override fun onBufferEmpty() { emptied++ }
    }

    @Test
    fun keysFoundByTheCodesIdsFillThePinUpToItsLimitAndDeleteEmptiesIt() {
        val keyboard = KeyboardWidget(RuntimeEnvironment.getApplication())
        val input = PinInput()
        keyboard.addListener(input::handleButton)
        fun press(id: Int) = keyboard.findViewById<android.view.View>(id)!!.performClick()

        // the pinned ids reach the keys the layout declares
        assertEquals("7", keyboard.findViewById<TextView>(ViewIds.button_7)!!.text.toString())

        listOf(ViewIds.button_1, ViewIds.button_9, ViewIds.button_0).forEach(::press)
        assertNull(input.full)
        // The fourth digit reaches the limit, so onLimitReached records "1905".
        press(ViewIds.button_5)
        assertEquals("1905", input.full)
        press(ViewIds.button_3)
        // A fifth key past the limit leaves the value at "1905".
        assertEquals("1905", input.value.value.toString())

        // Four deletes remove the four characters without calling onBufferEmpty. Only the fifth,
        // on an empty buffer, calls it.
        repeat(4) { press(ViewIds.button_del) }
        assertEquals("", input.text.toString())
        assertEquals(0, input.emptied)
        press(ViewIds.button_del)
        assertEquals(1, input.emptied)
    }
}
