/*
 * Refresh layout that stops intercepting a gesture once it drifts sideways, so horizontal swipes
 * reach child views. ACTION_DOWN resets the tracking, and ACTION_MOVE compares the horizontal
 * distance with the system touch slop.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshWidget : SwipeRefreshLayout {

	protected var startX: Float = 0f
	protected var canceled: Boolean = false

	protected val touchSlop: Int

	/*
	==============================================================
	Live Cycle
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		val configuration = ViewConfiguration.get(context)
		touchSlop = configuration.scaledTouchSlop
	}

	/*
	==============================================================
	Overwritten
	 */
	override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				startX = event.x
				canceled = false
			}

			MotionEvent.ACTION_MOVE -> {
				if (canceled) {
					return false
				} else {
					val diff = Math.abs(event.x - startX)
					// With a slop of 16 px, a touch that starts at x 100 and reaches x 120 has
					// moved 20 px, so the rest of that gesture returns false without calling the
					// parent class.
					if (diff > touchSlop) {
						canceled = true
						return false
					}
				}
			}
		}

		return super.onInterceptTouchEvent(event)
	}
}
