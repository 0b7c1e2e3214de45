/*
 * Inflates its own layout and turns each child view into a clickable step of a progress bar. A
 * click passes the child's 1-based position to setProgress, which stores it, re-checks the
 * Checkable children, then notifies every listener, so listeners already see the new
 * currentProgress.
 */
package ru.pelraro.channel.features.beggar.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import ru.pelraro.channel.features.beggar.R

class ReviewProgressBar constructor(context: Context,
                            attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    interface ProgressListener {
        fun onProgressChanged(newProgress: Int)
    }

    protected var mCurrentProgress = 0

    val currentProgress: Int
        get() = mCurrentProgress

    protected val mProgressListeners = mutableListOf<ProgressListener>()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_review_progress_bar, this, true)
    }

    // Checks every child up to and including the given 1-based position
    fun updateCheckedState(progress: Int) {
        for(i in 0..childCount - 1){
            (getChildAt(i) as? Checkable)?.apply {
                // Progress 3 checks indices 0 to 2; 0 or less clears all, and anything above
                // childCount checks all.
                isChecked = i + 1 <= progress
            }
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Runs for the children attached by the inflate in init too, so steps defined in the
        // layout become clickable.
        child?.setOnClickListener { setProgress(indexOfChild(child) + 1) }
    }

    fun addProgressListener(listener: ProgressListener) {
        mProgressListeners += listener
    }

    fun setProgress(progress: Int){
        mCurrentProgress = progress

        updateCheckedState(mCurrentProgress)

        mProgressListeners.forEach { it.onProgressChanged(mCurrentProgress) }
    }
}
