/*
 * Text view that acts as a ValueListener and shows the supplied text, ignoring the numeric value.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextTimeWidget constructor(
		context: Context, attrs: AttributeSet? = null)
	: AppCompatTextView(context, attrs), ValueListener {

	override fun onValueChanged(value: Float, text: String) {
		setText(text)
	}

}
