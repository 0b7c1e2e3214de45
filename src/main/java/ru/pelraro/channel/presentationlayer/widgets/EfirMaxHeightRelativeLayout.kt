/*
 * Caps the layout's height at 87% of the screen height when the screen is taller than it is wide,
 * and at 85% otherwise.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class EfirMaxHeightRelativeLayout : RelativeLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: on a 1080x2000 portrait screen this gives 2000 × 0.87 = 1740 px.
        val height = (resources.displayMetrics.run { heightPixels > widthPixels }).run {
           when {
               this -> .87
               else -> .85
           }
        }.let {
            resources.displayMetrics.heightPixels.toDouble().times(it).toInt()
        }
        // AT_MOST lets the content be shorter than the cap. This spec replaces the parent's height
        // spec entirely, so a parent's exact height is not passed on.
        val cappedHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, cappedHeightSpec)
    }

}
