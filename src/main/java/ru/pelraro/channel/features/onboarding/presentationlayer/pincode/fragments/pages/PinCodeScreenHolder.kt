/*
 * LinearLayout that holds a pin code widget and a keyboard widget, each found by id among its
 * inflated children. onFinishInflate binds pinCodeWidget. Setting currentInput pushes the text
 * into the pin code widget, and setPinLength sets its pin count. setPinLength needs
 * onFinishInflate to have run first, since pinCodeWidget is lateinit.
 */
package ru.pelraro.channel.features.onboarding.presentationlayer.pincode.fragments.pages

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.pelraro.channel.features.pincode.R
import ru.pelraro.channel.presentationlayer.widgets.ChannelPinCodeWidget
import ru.pelraro.channel.presentationlayer.widgets.keyboard.KeyboardWidget

class PinCodeScreenHolder : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Each shorter constructor ends here with default zeros and a null attribute set.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    lateinit var pinCodeWidget: ChannelPinCodeWidget

    /**
     * The setter calls applyInput on every assignment, so setting the input before the children
     * exist throws at findViewById's !!. The initial empty value does not run the setter.
     */
    var currentInput: CharSequence = ""
        set(value) {
            field = value
            applyInput()
        }

    fun setPinLength(length: Int) {
        pinCodeWidget.pinCount = length
    }

    /**
     * Looked up on each access, not cached; throws if the layout has no view with this id.
     */
    val keyboardWidget: KeyboardWidget
        get() = findViewById<KeyboardWidget>(R.id.keyboard)!!

    fun findPinCodeWidget(): ChannelPinCodeWidget {
        return findViewById<ChannelPinCodeWidget>(R.id.pincode)!!
    }

    fun applyInput() {
        findViewById<ChannelPinCodeWidget>(R.id.pincode)!!.input = currentInput
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        pinCodeWidget = findViewById<ChannelPinCodeWidget>(R.id.pincode)!!
    }

}
