/*
 * An ImageView that plays an animator from a resource on itself. The animation starts when the
 * view is attached or made visible, and it is cancelled when the view is detached, invisible or
 * gone.
 */
package ru.pelraro.channel.features.tinder.presentationlayer.widgets

import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import ru.pelraro.channel.features.tinder.R

class TinderProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    /**
     * One animator is inflated per view when it is built. It gets its target only in
     * startAnimation, just before each start.
     */
    protected val animator = AnimatorInflater.loadAnimator(context, R.animator.progress_animator)

    fun startAnimation() {
        animator.setTarget(this)
        animator.start()
    }

    fun stopAnimation() {
        animator.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // INVISIBLE and GONE both cancel the animator, and VISIBLE starts it again.
        when (visibility) {
            View.INVISIBLE, View.GONE -> stopAnimation()
            View.VISIBLE -> startAnimation()
        }
    }
}
