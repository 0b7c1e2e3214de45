/*
 * Placeholder layout that shows either a progress view or a message block made of an image,
 * message, hint and submit button. Content setters fill the child views. showNone, showPending and
 * showMessage go through applyState, which sets visibility from the state and from whether each
 * child has content, so content set after a show call does not change visibility until the next
 * one.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.setInvisible

class StubWidget : RelativeLayout {

	/*
	==============================================================
	Inner Types
	 */
	enum class States {
		none, pending, message
	}

	/*
	==============================================================
	Views
	 */
	val pending: View? by lazy {
		findViewById<View>(ViewIds.pending)
	}

	val image: ImageView? by lazy {
		findViewById<ImageView>(ViewIds.image)
	}

	val message: TextView? by lazy {
		findViewById<TextView>(ViewIds.message)
	}

	val hint: TextView? by lazy {
		findViewById<TextView>(ViewIds.hint)
	}

	val submit: TextView? by lazy {
		findViewById<TextView>(ViewIds.submit)
	}

	protected var mState: States = States.none

	/*
	==============================================================
	Public API
	 */

	fun setSubmitAction(textRes: Int, block: View.OnClickListener?) {
		submit?.let {
			if (block == null) {
				it.setTextOrClear(0)
			} else {
				it.setTextOrClear(textRes)
			}
			it.setOnClickListener(block)
			it.setInvisible(it.length() == 0)
		}
	}

	fun setMessage(res: Int) {
		message.setTextOrClear(res)
	}

	fun setMessage(text: CharSequence?) {
		message?.let {
			it.text = text
		}
	}

	fun setHint(res: Int) {
		hint.setTextOrClear(res)
	}

	fun setImage(res: Int) {
		image?.let {
			if (res != 0) {
				it.setImageResource(res)
			} else {
				it.setImageDrawable(null)
			}
		}
	}

	fun showNone() {
		applyState(States.none)
	}

	fun showPending() {
		applyState(States.pending)
	}

	fun showMessage() {
		applyState(States.message)
	}

	/**
	 * This resets content only; the state and visibility stay as they are until the next show
	 * call.
	 */
	fun clear() {
		setImage(0)
		setMessage(0)
		setHint(0)
		setSubmitAction(0, null)
	}

	/*
	==============================================================
	Init
	 */
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	/*
	==============================================================
	Helper methods
	 */
	protected fun applyState(state: StubWidget.States) {
		mState = state

		pending?.setInvisible(mState != States.pending)

		val showMessage = mState == States.message

		// In the message state an empty child, such as a TextView of zero length or an ImageView
		// without a drawable, still gets setInvisible(true).
		message.setTextHidden(showMessage)
		hint.setTextHidden(showMessage)
		submit.setTextHidden(showMessage)
		image.setImageHidden(showMessage)

		// setVisible gets false only in the none state, for example after showNone.
		setVisible(mState != States.none)
	}

	protected fun TextView?.setTextOrClear(res: Int) {
		if (this != null) {
			if (res != 0) {
				this.setText(res)
			} else {
				this.text = null
			}
		}
	}

	protected infix fun TextView?.setTextHidden(hidden: Boolean) {
		this?.setInvisible(!hidden || this.length() == 0)
	}

	protected infix fun ImageView?.setImageHidden(hidden: Boolean) {
		this?.setInvisible(!hidden || this.drawable == null)
	}
}
