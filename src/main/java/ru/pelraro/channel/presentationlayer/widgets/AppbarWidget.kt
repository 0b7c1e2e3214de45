/*
 * An AppBarLayout whose InnerRecyclerBehaviour stops the bar from taking pre-scroll distance from
 * an AppbarVerticalRecyclerWidget. It also stops the bar from intercepting touches while that
 * recycler's nested scroll runs, tracked by recyclerScrolling between start and stop.
 * setDragEnabled separately blocks or restores dragging the bar itself.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

class AppbarWidget(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {

  /**
   * Each call creates a new behavior with its own recyclerScrolling flag.
   */
  override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> {
    return InnerRecyclerBehaviour()
  }

  fun setDragEnabled(enabled: Boolean) {
    val lp = layoutParams
    if (lp is CoordinatorLayout.LayoutParams) {
      val behavior =  lp.behavior
      // Does nothing unless the bar sits in a CoordinatorLayout with an AppBarLayout.Behavior; a
      // null callback restores the default drag check, while mBlockDragCallback refuses every
      // drag.
      if (behavior is Behavior) {
        behavior.setDragCallback(if (enabled) null else mBlockDragCallback)
      }
    }
  }

  class BlockDragCallback : Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
      return false
    }
  }

  protected val mBlockDragCallback: BlockDragCallback = BlockDragCallback()

  companion object {

    class InnerRecyclerBehaviour : AppBarLayout.Behavior() {

      override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        if (target is AppbarVerticalRecyclerWidget) {
          recyclerScrolling = true
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
      }

      override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // For the recycler, consumed is left untouched, so the bar takes none of dy before the
        // recycler scrolls.
        if (target !is AppbarVerticalRecyclerWidget) {
          super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
      }

      override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        if (recyclerScrolling) {
          recyclerScrolling = false
        }
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
      }

      override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        // Super still runs, but its result is ignored while the recycler scrolls.
        val result = super.onInterceptTouchEvent(parent, child, ev)
        return if (recyclerScrolling) false else result
      }

      private var recyclerScrolling = false
    }
  }
}
