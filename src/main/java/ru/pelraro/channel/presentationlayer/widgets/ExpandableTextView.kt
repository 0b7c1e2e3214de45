/*
 * A text view that starts limited to its configured maxLines and animates its height to the full
 * text and back when it is clicked. collapsedLines holds that configured limit; getMaxLines and
 * setMaxLines read and write it, while the live TextView limit is raised to Integer.MAX_VALUE only
 * while expanded. The expand and collapse animations set a pixel height on each frame. When an
 * animation ends, the view returns to wrap-content sizing. The expanded and animating flags make
 * expand and collapse ignore calls made mid-animation or in the wrong state. collapsedHeight,
 * measured during expand or canExpand, is the height that collapse animates back to.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import ru.pelraro.channel.presentationlayer.StyleableIds

class ExpandableTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var animating = false
    private var collapsedHeight = 0
    private var expanded = false
    private val listeners = ArrayList<ExpandListener>()
    var interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    private var duration: Long
    private var collapsedLines = 0

    init {
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.ExpandableTextView)
        // Animation length in milliseconds from the animation_duration attribute, 200 when it is
        // absent.
        duration = ta.getInt(StyleableIds.ExpandableTextView_animation_duration, 200).toLong()
        ta.recycle()
        // The field initializer has just reset collapsedLines to 0 after the superclass
        // constructor ran, so the limit set in XML is read back from TextView itself.
        collapsedLines = super.getMaxLines()
        setOnClickListener { toggle() }
    }

    fun expand() {
        // A negative collapsed limit blocks both expand and collapse.
        if (expanded || animating || collapsedLines < 0) return
        if (!canExpand()) return
        listeners.forEach { it.onExpandStart(this) }

        // Measuring at the current exact width with an unspecified height gives the text's natural
        // height, first with the collapsed limit and then with no limit; for example, 3 lines of
        // 40 px against 10 lines gives 120 and 400.
        val widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        measure(widthSpec, heightSpec)
        collapsedHeight = measuredHeight
        animating = true
        super.setMaxLines(Integer.MAX_VALUE)
        measure(widthSpec, heightSpec)

        val expandedHeight = measuredHeight

        ValueAnimator.ofInt(collapsedHeight, expandedHeight).apply {
            // Kotlin's height setter here is TextView.setHeight, which fixes both the minimum and
            // maximum height in pixels for each frame.
            addUpdateListener { height = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // These reset the pixel bounds left by the last animation frame; reassigning
                    // layoutParams then requests a new layout at wrap-content height.
                    maxHeight = Integer.MAX_VALUE
                    minHeight = 0
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams = layoutParams

                    expanded = true
                    animating = false
                }
            })
            interpolator = this@ExpandableTextView.interpolator
            setDuration(this@ExpandableTextView.duration).start()
        }
    }

    fun isExpanded(): Boolean = expanded

    /**
     * Answers by measuring the text with and without the line limit, and updates collapsedHeight
     * as a side effect. It ends by setting the height back to collapsedHeight and restoring the
     * collapsed limit, so a call leaves the view collapsed. expand calls it before measuring
     * again.
     */
    fun canExpand(): Boolean {
        if (expanded) return false

        val widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(widthSpec, heightSpec)
        collapsedHeight = measuredHeight
        super.setMaxLines(Integer.MAX_VALUE)
        measure(widthSpec, heightSpec)
        val result = measuredHeight > collapsedHeight
        height = collapsedHeight
        super.setMaxLines(collapsedLines)
        return result
    }

    fun toggle() {
        when {
            expanded -> collapse()
            else -> expand()
        }
    }

    /**
     * Reports the collapsed limit even while expanded, when the live limit is Integer.MAX_VALUE.
     */
    override fun getMaxLines(): Int = collapsedLines

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a limit of 0 and the view idle and collapsed, it is measured at exactly zero
        // height, so it is hidden; while animating or expanded, the parent's spec is used.
        val heightTransform = if (collapsedLines == 0 && !expanded && !animating) {
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, heightTransform)
    }

    override fun setMaxLines(maxLines: Int) {
        // Stored first so that later collapses return to this new limit.
        collapsedLines = maxLines
        super.setMaxLines(maxLines)
    }

    /**
     * Does not check expanded or animating; it notifies listeners and restores the collapsed limit
     * and wrap-content height at once.
     */
    fun collapseImmediately() {
        listeners.forEach { it.onCollapseStart(this) }
        expanded = false
        super.setMaxLines(collapsedLines)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams = layoutParams
    }

    fun collapse() {
        if (!expanded || animating || collapsedLines < 0) return
        listeners.forEach { it.onCollapseStart(this) }
        // The animation starts from the height on screen now and ends at the collapsedHeight
        // recorded by the last expand or canExpand.
        val expandedHeight = measuredHeight
        animating = true

        ValueAnimator.ofInt(expandedHeight, collapsedHeight).apply {
            addUpdateListener { height = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    expanded = false
                    animating = false
                    // Calls the superclass directly, because the override would also rewrite
                    // collapsedLines.
                    super@ExpandableTextView.setMaxLines(collapsedLines)
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams = layoutParams
                }
            })
            interpolator = this@ExpandableTextView.interpolator
            setDuration(this@ExpandableTextView.duration).start()
        }
    }

    interface ExpandListener {
        fun onExpandStart(target: ExpandableTextView)
        fun onCollapseStart(target: ExpandableTextView)
    }
}
