/*
 * Shows the running sum of values passed to animateCircle while drawing one expanding translucent
 * circle per call behind the text. Each animator adds its Circle on start, grows its progress on
 * update and removes it on end. addCircle and removeCircle keep mValue equal to the sum of live
 * circles and rewrite the text, clearing it once none remain.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator

import androidx.appcompat.widget.AppCompatTextView

import java.util.LinkedList

import kotlin.math.min

import ru.pelraro.channel.presentationlayer.StringResources

class CircledTextWidget(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    protected class Circle(val value: Int) {

        var progress: Float = 0F
    }

    protected val mCircles: LinkedList<Circle> = LinkedList()
    protected val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    protected var mValue: Int = 0

    protected val mValuePattern: String by lazy { context.getString(StringResources.app_seconds_pattern) }
    protected val mValuePositivePattern: String by lazy { context.getString(StringResources.app_seconds_positive_pattern) }

    init {
        mPaint.color = currentTextColor
        // 0.3 alpha gives 255 * 0.3 = 76.5, truncated to 76.
        mPaint.alpha = (255 * CIRCLE_ALPHA).toInt()
        setInvisible(true)
    }

    companion object {

        @JvmStatic
        protected val INTERPOLATOR = AccelerateInterpolator()
        private const val CIRCLE_ALPHA = .3F
    }

    protected fun removeCircle(circle: Circle) {

        mCircles.remove(circle)
        mValue -= circle.value

        if (mCircles.isEmpty()) {

            setInvisible(true)
            mValue = 0
            text = null
        } else {
            // Zero uses the plain pattern: with +5 and -2 live the text uses the positive pattern
            // for 3, and after +5 ends the plain one for -2.
            text = if (mValue > 0) {
                String.format(mValuePositivePattern, mValue)
            } else {
                String.format(mValuePattern, mValue)
            }
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {

        val cy = height/2
        // With width 100, positive circles centre at x 150 and negative ones at x -50, both
        // growing to radius 150, so each just reaches the far edge; they are drawn before
        // super.onDraw so the text stays on top.
        val maxRadius = width*1.5F

        for (circle in mCircles) {

            val radius = maxRadius * circle.progress

            val x = if (circle.value > 0) {
                maxRadius
            } else {
                width - maxRadius
            }

            canvas.drawCircle(x, cy.toFloat(), radius, mPaint)
        }

        super.onDraw(canvas)
    }

    fun animateCircle(value: Int, duration: Long = 1000L) {

        val circle = Circle(value)

        val animator = ValueAnimator()
        animator.setFloatValues(0F, 1F)
        animator.duration = duration
        // ValueAnimator also calls onAnimationEnd after a cancel, so a cancelled circle is still
        // removed.
        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                addCircle(circle)
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                removeCircle(circle)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.addUpdateListener { animation ->
            val f = min(1.0f, animation.animatedFraction * 1.5F + .138F)
            circle.progress = INTERPOLATOR.getInterpolation(f)
            invalidate()
        }
        animator.start()
    }

    protected fun addCircle(circle: Circle) {

        mCircles.add(circle)

        setInvisible(false)

        mValue += circle.value

        val text: String

        text = if (mValue > 0) {
            String.format(mValuePositivePattern, mValue)
        } else {
            String.format(mValuePattern, mValue)
        }
        setText(text)
    }

}
