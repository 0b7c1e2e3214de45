/*
 * Extension and top-level helpers for Android views, RecyclerView scrolling, safe layout inflation
 * and count-based plural strings. The scroll helpers skip null views, views with no layout manager
 * and negative positions. While an AbstractAdapter reports isLoading, they queue themselves
 * through enqueueAction so they run again later. ViewUtils repeats the functions as plain
 * static-style calls.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.TimeBar
import kotlin.math.abs
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.adapters.OffsetSmoothScroller

fun View.onVisible(block: () -> Unit) {
    // The listener removes itself after its first call, so block runs once, on the next global
    // layout pass, whether or not the view is actually shown then.
    val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            block()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
    viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
}

/**
 * A null view reads as not visible and ignores writes. Setting false makes the view GONE, not
 * INVISIBLE.
 */
var View?.visible: Boolean
    get() = this?.visibility == View.VISIBLE
    set(value) {
        if (this != null) {
            visibility = if (value) View.VISIBLE else View.GONE
        }
    }

fun View?.moveToParent(parent: ViewGroup?) {
    if (this == null) {
        return
    }

    // addView throws if the view still has a parent, so it is detached first. Passing a null
    // parent only detaches it.
    val parentView = this.parent
    if (parentView != null) {
        (parentView as ViewGroup).removeView(this)
    }
    if (parent == null) {
        return
    }

    parent.addView(this)
}

fun TimeBar.setAdGroupTimesSec(adGroupTimesS: FloatArray) {
    // Seconds become milliseconds, for example 1.5 becomes 1500.
    val points = LongArray(adGroupTimesS.size) {
        (adGroupTimesS[it] * 1000).toLong()
    }
    // TimeBar reads this second array as the played flags for each ad group, so every group is
    // passed as played.
    val availability = BooleanArray(points.size) { true }
    setAdGroupTimesMs(points, availability, points.size)
}

/**
 * Scrolls smoothly to position. If the target is hopThreshold or more items from the first visible
 * one, it first jumps to within hopThreshold of it so the animation stays short.
 */
fun RecyclerView?.smoothScrollToPositionWithin(position: Int, hopThreshold: Int = 5, offsetBy: Int = 0) {
    if (this == null || layoutManager == null || position < 0) {
        return
    }

    val abstractAdapter = adapter as? AbstractAdapter
    if (abstractAdapter?.isLoading == true) {
        abstractAdapter.enqueueAction {
            smoothScrollToPositionWithin(position, hopThreshold, offsetBy)
        }
        return
    }

    val currentLayoutManager = layoutManager!!
    if (layoutManager is LinearLayoutManager) {
        val linearLayoutManager = layoutManager as LinearLayoutManager

        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        // For example, with first visible 40, position 10 and threshold 5, the difference of 30
        // jumps to 15, then scrolls smoothly to 10. With position 50, the difference of -10 jumps
        // to 45. With a difference of exactly 5, neither branch applies, so there is no jump.
        val difference = firstVisibleItemPosition - position
        if (difference == 0) {
            // The target is already first, so the view snaps it to the top and returns without a
            // smooth scroll; offsetBy is not applied in this case.
            post {
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
            }
            return
        }

        // When the target is far away, jump close to it first so the smooth scroll stays short.
        if (abs(difference) >= hopThreshold) {
            val adjusted = when {
                difference > hopThreshold -> position + hopThreshold
                difference < -hopThreshold -> position - hopThreshold
                else -> firstVisibleItemPosition
            }

            if (adjusted != firstVisibleItemPosition) {
                // This post is queued before the smooth-scroll post below, so the jump runs first.
                post {
                    linearLayoutManager.scrollToPositionWithOffset(adjusted, 0)
                }
            }
        }
    }

    // Layout managers other than LinearLayoutManager skip the jump and go straight to this smooth
    // scroll.
    val smoothScroller = OffsetSmoothScroller(context, position, offsetBy)

    post {
        currentLayoutManager.startSmoothScroll(smoothScroller)
    }
}

fun RecyclerView?.scrollToPositionSafely(position: Int) {
    if (this == null || layoutManager == null || position < 0) {
        return
    }

    val abstractAdapter = adapter as? AbstractAdapter
    if (abstractAdapter?.isLoading == true) {
        abstractAdapter.enqueueAction {
            scrollToPositionSafely(position)
        }
        return
    }

    // A linear manager scrolls at once with the item aligned to the top. Any other manager takes
    // the posted path that waits while layout is suppressed.
    val linearLayoutManager = layoutManager as? LinearLayoutManager
    if (linearLayoutManager == null) {
        scrollToPositionWhenLaidOut(this, position)
    } else {
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }
}

// Retries on the next frame for as long as layout is suppressed.
fun scrollToPositionWhenLaidOut(recyclerView: RecyclerView?, position: Int) {
    if (recyclerView == null) {
        return
    }
    val isSuppressed = recyclerView.isLayoutSuppressed
    if (isSuppressed) {
        recyclerView.post { scrollToPositionWhenLaidOut(recyclerView, position) }
    }
    if (!isSuppressed) {
        recyclerView.post { recyclerView.scrollToPosition(position) }
    }
}

/**
 * parent only supplies layout params because attachToRoot is false. After one logged failure,
 * inflation is tried once more; a second throw reaches the caller.
 */
fun LayoutInflater.safeInflate(layoutId: Int, parent: ViewGroup?): View {
    return try {
        inflate(layoutId, parent, false)
    } catch (throwable: Throwable) {
        RemoteLogHolder.error("Inflater", throwable)
        inflate(layoutId, parent, false)
    }
}

fun Resources.quantityString(arrayPatternsId: Int, value: Int): String {
    return pluralize(getStringArray(arrayPatternsId), value)
}

/**
 * Picks the plural form: patterns[0] for one, patterns[1] for few, patterns[2] for many.
 */
fun pluralize(patterns: Array<String>, value: Int): String {
    // Values whose last two digits are 11 to 20 always take the many form, for example 12 and 112.
    if (11 <= value % 100 && 20 >= value % 100) {
        return String.format(patterns[2], value)
    }

    // Otherwise the last digit decides: 21 gives one, 23 gives few, 25 or 30 give many. patterns
    // needs at least three entries.
    return if (value % 10 == 0 || value % 10 >= 5) {
        String.format(patterns[2], value)
    } else if (value % 10 == 1) {
        String.format(patterns[0], value)
    } else {
        String.format(patterns[1], value)
    }
}

/**
 * A null view reads as not invisible. Setting false makes the view VISIBLE, even if it was GONE.
 */
var View?.isInvisible: Boolean
    get() = if (this == null) false else this.visibility == View.INVISIBLE
    set(value) {
        if (this != null) {
            this.visibility = if (value) View.INVISIBLE else View.VISIBLE
        }
    }

/**
 * false means GONE, as with visible.
 */
@JvmName("showOrHide")
fun View?.setVisible(visible: Boolean) {
    this.visible = visible
}

/**
 * This function and the extension above would both compile to a static setVisible(View, boolean)
 * in the same file class, so the JvmName annotations keep their JVM signatures apart.
 */
@JvmName("setViewVisible")
fun setVisible(view: View?, visible: Boolean) = view.setVisible(visible)

/**
 * false means VISIBLE, as with isInvisible.
 */
@JvmName("hideOrShow")
fun View?.setInvisible(invisible: Boolean) {
    this.isInvisible = invisible
}

@JvmName("setViewInvisible")
fun setInvisible(view: View?, invisible: Boolean) = view.setInvisible(invisible)

fun invisible(view: View?, invisible: Boolean) = view.setInvisible(invisible)

/**
 * The JvmName keeps this extension from clashing with the top-level inflateSafely(LayoutInflater,
 * Int, ViewGroup?) below on the JVM.
 */
@JvmName("inflateSafelyWith")
fun LayoutInflater.inflateSafely(layoutId: Int, parent: ViewGroup?): View = safeInflate(layoutId, parent)

fun inflateSafely(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?): View =
    inflater.safeInflate(layoutId, parent)

/**
 * The callers' object form of the functions above.
 */
object ViewUtils {
    fun setVisible(view: View?, visible: Boolean) = view.setVisible(visible)

    fun visible(view: View?, visible: Boolean) = view.setVisible(visible)

    fun isVisible(view: View?) = view.visible

    fun setInvisible(view: View?, invisible: Boolean) = view.setInvisible(invisible)

    fun invisible(view: View?, invisible: Boolean) = view.setInvisible(invisible)

    fun inflateSafely(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?): View =
        inflater.safeInflate(layoutId, parent)

    fun moveToParent(view: View?, parent: ViewGroup?) = view.moveToParent(parent)

    // block runs on the next global layout pass; visibility is not checked.
    fun runWhenVisible(view: View, block: () -> Unit) = view.onVisible(block)

    fun scrollToPosition(recyclerView: RecyclerView?, position: Int) = recyclerView.scrollToPositionSafely(position)

    fun scrollToPositionWhenLaidOut(recyclerView: RecyclerView?, position: Int) =
        ru.pelraro.channel.presentationlayer.widgets.scrollToPositionWhenLaidOut(recyclerView, position)

    fun smoothScrollToPosition(recyclerView: RecyclerView?, position: Int) =
        recyclerView.smoothScrollToPositionWithin(position)

    fun getQuantityString(resources: Resources, arrayPatternsId: Int, value: Int) =
        resources.quantityString(arrayPatternsId, value)
}
