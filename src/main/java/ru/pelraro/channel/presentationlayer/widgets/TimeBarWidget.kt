/*
 * ExoPlayer time bar that colors played ad markers with the app color, remembers the last duration
 * it was given and draws shifted down by its top padding.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ui.DefaultTimeBar
import ru.pelraro.channel.presentationlayer.AppColors

class TimeBarWidget constructor(
		context: Context, attrs: AttributeSet?)
	: DefaultTimeBar(context, attrs) {

	protected var mDuration: Long = 0

	init {
		super.setPlayedAdMarkerColor(ContextCompat.getColor(context, AppColors.player_ad_color))
	}

	override fun setDuration(duration: Long) {
		super.setDuration(duration)
		mDuration = duration
	}

	override fun onDraw(canvas: Canvas) {
		// save and restore keep the padding offset from affecting later drawing on this canvas.
		canvas.save()
		canvas.translate(0f, paddingTop.toFloat())
		super.onDraw(canvas)
		canvas.restore()
	}

	val duration: Long
		get() = mDuration

}
