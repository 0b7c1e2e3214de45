/*
 * A RecyclerView that reports it can scroll vertically, in either direction and whatever its
 * content, only while a touch gesture is down or moving; setActive can override the flag until the
 * next event.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class AppbarVerticalRecyclerWidget(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

  override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    val result = super.dispatchTouchEvent(event)
    when (event?.action) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> active = true
      else -> active = false
    }
    return result
  }

  override fun canScrollVertically(direction: Int): Boolean {
    return active
  }

  fun setActive(active: Boolean) {
    this.active = active
  }

  private var active: Boolean = false
}
