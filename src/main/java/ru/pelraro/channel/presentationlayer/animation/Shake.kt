/*
 * Animates a view's translationX through fixed keyframes on one ObjectAnimator and forwards the
 * animator's start, end and cancel events to optional callbacks.
 */
package ru.pelraro.channel.presentationlayer.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * Shakes the view sideways with a fading swing (a rejected input) and ends where it began.
 */
fun View.shake(onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null, onCancel: (() -> Unit)? = null) {
    // 12 dp in pixels; at density 2.0 that is 24 px, so the keyframes run 0, 24, -24, …, 6, -6, 0.
    val swing = 12 * resources.displayMetrics.density
    ObjectAnimator.ofFloat(this, View.TRANSLATION_X,
            0f, swing, -swing, swing, -swing, swing / 2, -swing / 2, swing / 4, -swing / 4, 0f).apply {
        duration = 500
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = onStart?.invoke() ?: Unit
            override fun onAnimationEnd(animation: Animator) = onEnd?.invoke() ?: Unit
            // A cancel stops the view mid-swing, so the offset is reset to 0; Animator still calls
            // onAnimationEnd after this.
            override fun onAnimationCancel(animation: Animator) {
                translationX = 0f
                onCancel?.invoke()
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        start()
    }
}

/**
 * Without this JVM name, the function would clash with the extension above, which compiles to the
 * same static signature.
 */
@JvmName("shakeView")
fun shake(view: View, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null, onCancel: (() -> Unit)? = null) =
        view.shake(onStart, onEnd, onCancel)
