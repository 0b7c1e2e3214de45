/*
 * Turns a grid of inflated key views into digit and delete events. The constructor inflates the
 * keyboard layout into this GridLayout and gives every direct child one shared click listener.
 * That listener maps the clicked view to a Buttons value, and dispatchButton hands the value to
 * each registered listener. Callers register lambdas through addListener, which wraps each one as
 * a ButtonListener object.
 */
package ru.pelraro.channel.presentationlayer.widgets.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.LayoutIds
import ru.pelraro.channel.presentationlayer.ViewIds

class KeyboardWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : GridLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class Buttons(private val char: Char) {
        BUTTON_0('0'),
        BUTTON_1('1'),
        BUTTON_2('2'),
        BUTTON_3('3'),
        BUTTON_4('4'),
        BUTTON_5('5'),
        BUTTON_6('6'),
        BUTTON_7('7'),
        BUTTON_8('8'),
        BUTTON_9('9'),
        /**
         * The delete key carries the backspace control character rather than a printable digit.
         */
        BUTTON_DEL('\b');

        fun getChar(): Char = char
    }

    interface ButtonListener {
        fun onButtonPressed(button: Buttons)
    }

    private class ActionListener(val action: (Buttons) -> Unit) : ButtonListener {
        override fun onButtonPressed(button: Buttons) {
            action.invoke(button)
        }
    }

    /**
     * Entries are ActionListener wrappers without equals, so adding the same lambda twice
     * registers it twice. mutableSetOf keeps insertion order, which is the order in which
     * dispatchButton calls them.
     */
    protected var listeners: MutableSet<ButtonListener> = mutableSetOf()

    /**
     * Each click compares the clicked view by equality against a fresh findViewById lookup per id.
     * A child matching none of these ids falls through and dispatches nothing.
     */
    protected val onViewClickListener = OnClickListener {
        when (it) {
            findViewById<TextView>(ViewIds.button_0) -> dispatchButton(Buttons.BUTTON_0)
            findViewById<TextView>(ViewIds.button_1) -> dispatchButton(Buttons.BUTTON_1)
            findViewById<TextView>(ViewIds.button_2) -> dispatchButton(Buttons.BUTTON_2)
            findViewById<TextView>(ViewIds.button_3) -> dispatchButton(Buttons.BUTTON_3)
            findViewById<TextView>(ViewIds.button_4) -> dispatchButton(Buttons.BUTTON_4)
            findViewById<TextView>(ViewIds.button_5) -> dispatchButton(Buttons.BUTTON_5)
            findViewById<TextView>(ViewIds.button_6) -> dispatchButton(Buttons.BUTTON_6)
            findViewById<TextView>(ViewIds.button_7) -> dispatchButton(Buttons.BUTTON_7)
            findViewById<TextView>(ViewIds.button_8) -> dispatchButton(Buttons.BUTTON_8)
            findViewById<TextView>(ViewIds.button_9) -> dispatchButton(Buttons.BUTTON_9)
            findViewById<ImageButton>(ViewIds.button_del) -> dispatchButton(Buttons.BUTTON_DEL)
        }
    }

    init {
        // attachToRoot is true, so the layout's top-level views become direct children of this
        // grid, and only those direct children get the click listener below.
        LayoutInflater.from(context).inflate(LayoutIds.keyboard_layout, this, true)
        childCount.let { totalChildren ->
            repeat(totalChildren) {
                getChildAt(it).setOnClickListener(onViewClickListener)
            }
        }
    }

    fun addListener(action: (Buttons) -> Unit) {
        listeners.add(ActionListener(action))
    }

    protected fun dispatchButton(button: Buttons) {
        listeners.forEach {
            it.onButtonPressed(button)
        }
    }

}
