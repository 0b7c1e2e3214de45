/*
 * Stands in for the card-stack-view library (com.yuyakaido.android:card-stack-view 2.3.x, not served
 * by Maven Central), with only the members the tinder screen calls: a RecyclerView that stacks its
 * cards, the top one on top, and swipes the top card away, by drag or by swipe(), reporting the
 * direction to its CardStackListener.
 */
package com.yuyakaido.android.cardstackview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

enum class Direction { Left, Right, Top, Bottom }

enum class Duration(@JvmField val duration: Int) { Fast(100), Normal(200), Slow(500) }

enum class StackFrom { None, Top }

class SwipeAnimationSetting private constructor(val direction: Direction, val duration: Int, val interpolator: Interpolator) {
    class Builder {
        private var direction = Direction.Right
        private var duration = Duration.Normal.duration
        private var interpolator: Interpolator = AccelerateInterpolator()

        fun setDirection(direction: Direction) = apply { this.direction = direction }
        fun setDuration(duration: Int) = apply { this.duration = duration }
        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
        fun build() = SwipeAnimationSetting(direction, duration, interpolator)
    }
}

/** Where the top card is: its offset while dragged or swiped, and its position in the adapter. */
class CardStackState {
    var width = 0
    var height = 0
    var dx = 0
    var dy = 0
    var topPosition = 0

    val direction: Direction
        get() = if (abs(dx) >= abs(dy)) (if (dx < 0) Direction.Left else Direction.Right) else (if (dy < 0) Direction.Top else Direction.Bottom)

    /** How far the top card has gone toward a swipe: 0 in place, 1 at half the stack's size and beyond. */
    fun getRatio(): Float {
        if (width == 0 || height == 0) return 0f
        val ratio = if (abs(dx) < abs(dy)) abs(dy) / (height / 2f) else abs(dx) / (width / 2f)
        return min(ratio, 1f)
    }
}

class CardStackLayoutManager(context: Context?, private val listener: CardStackListener) : RecyclerView.LayoutManager() {
    val cardStackState = CardStackState()
    private var maxDegree = 20f
    private var swipeThreshold = 0.3f
    private var visibleCount = 3
    private var stackFrom = StackFrom.None
    private var setting = SwipeAnimationSetting.Builder().build()
    private var recyclerView: RecyclerView? = null
    private var animator: ValueAnimator? = null
    private var dragging = false

    fun setMaxDegree(degree: Float) { maxDegree = degree }
    fun setSwipeThreshold(threshold: Float) { swipeThreshold = threshold }
    fun setVisibleCount(count: Int) { visibleCount = count }
    fun setStackFrom(from: StackFrom) { stackFrom = from }
    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) { this.setting = setting }
    fun getTopPosition(): Int = cardStackState.topPosition

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onAttachedToWindow(view: RecyclerView) { recyclerView = view }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        animator?.cancel()
        recyclerView = null
    }

    override fun canScrollHorizontally() = cardStackState.topPosition < itemCount
    override fun canScrollVertically() = cardStackState.topPosition < itemCount

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        cardStackState.width = width
        cardStackState.height = height
        val top = cardStackState.topPosition
        val last = min(top + visibleCount, state.itemCount) - 1
        // the lower cards first, so the top card is drawn over them
        for (position in last downTo top) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            placeCard(view, position - top)
        }
        recycler.scrapList.map { it.itemView }.forEach { recycler.recycleView(it) }
    }

    /** The top card follows the drag; each card below sits a step lower (or higher) and smaller. */
    private fun placeCard(view: View, index: Int) {
        if (index == 0) {
            view.translationX = cardStackState.dx.toFloat()
            view.translationY = cardStackState.dy.toFloat()
            view.rotation = if (width == 0) 0f else maxDegree * cardStackState.dx / width
            view.scaleX = 1f
            view.scaleY = 1f
        } else {
            val step = view.resources.displayMetrics.density * 8 * index
            view.translationX = 0f
            view.translationY = if (stackFrom == StackFrom.Top) -step else step
            view.rotation = 0f
            view.scaleX = 1f - 0.05f * index
            view.scaleY = 1f - 0.05f * index
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // dx is positive when the finger moves left: the card follows the finger
        cardStackState.dx -= dx
        moved()
        return dx
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        cardStackState.dy -= dy
        moved()
        return dy
    }

    private fun moved() {
        topView()?.let { placeCard(it, 0) }
        if (dragging) listener.onCardDragging(cardStackState.direction, cardStackState.getRatio())
    }

    private fun topView(): View? = if (childCount > 0) getChildAt(childCount - 1) else null

    override fun onScrollStateChanged(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_DRAGGING -> if (animator == null) dragging = true
            RecyclerView.SCROLL_STATE_IDLE -> if (dragging) {
                dragging = false
                // a drag let go past the threshold swipes the card on, else it goes back
                if (cardStackState.getRatio() >= swipeThreshold) {
                    swipe(cardStackState.direction, Duration.Fast.duration, DecelerateInterpolator())
                } else {
                    animateTo(0, 0, Duration.Fast.duration, DecelerateInterpolator()) { listener.onCardCanceled() }
                }
            }
        }
    }

    /** Swipes the top card the way the animation setting says. */
    fun swipe() {
        if (animator == null && cardStackState.topPosition < itemCount) swipe(setting.direction, setting.duration, setting.interpolator)
    }

    private fun swipe(direction: Direction, duration: Int, interpolator: Interpolator) {
        val (toX, toY) = when (direction) {
            Direction.Left -> -width * 2 to 0
            Direction.Right -> width * 2 to 0
            Direction.Top -> 0 to -height * 2
            Direction.Bottom -> 0 to height * 2
        }
        topView()?.let { listener.onCardDisappeared(it, cardStackState.topPosition) }
        animateTo(toX, toY, duration, interpolator) {
            cardStackState.dx = 0
            cardStackState.dy = 0
            cardStackState.topPosition++
            requestLayout()
            listener.onCardSwiped(direction)
            recyclerView?.post {
                topView()?.takeIf { cardStackState.topPosition < itemCount }?.let { listener.onCardAppeared(it, cardStackState.topPosition) }
            }
        }
    }

    /** Moves the top card to an offset through the view's scrollBy (the other way round), so scroll listeners hear each step. */
    private fun animateTo(toX: Int, toY: Int, duration: Int, interpolator: Interpolator, end: () -> Unit) {
        val view = recyclerView ?: return end()
        val fromX = cardStackState.dx
        val fromY = cardStackState.dy
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            this.interpolator = interpolator
            addUpdateListener {
                val f = it.animatedValue as Float
                view.scrollBy(cardStackState.dx - fromX - ((toX - fromX) * f).toInt(), cardStackState.dy - fromY - ((toY - fromY) * f).toInt())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    end()
                }
            })
            start()
        }
    }
}

class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /** Swipes the top card with the layout manager's animation setting. */
    fun swipe() {
        (layoutManager as? CardStackLayoutManager)?.swipe()
    }

    // a released card is swiped on or put back by its layout manager, never flung
    override fun fling(velocityX: Int, velocityY: Int) = false
}
