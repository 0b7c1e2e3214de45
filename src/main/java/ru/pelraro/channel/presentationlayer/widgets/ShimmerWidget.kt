/*
 * Shimmer container whose skeleton image can hold a pattern drawable. The constructor builds that
 * pattern from the src, tile-mode and column-count attributes. onFinishInflate hands the pattern
 * to the skeleton child, and setShimmerPattern can replace it later. The animation runs only while
 * this view itself is VISIBLE.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.facebook.shimmer.ShimmerFrameLayout
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.StyleableIds
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.widgets.drawables.PatternDrawable

class ShimmerWidget : ShimmerFrameLayout {

	companion object {
		private const val TAG = "ShimmerWidget"
	}

	/**
	 * Looked up by id, so it is null if the layout has no skeleton ImageView; setShimmerPattern
	 * then only stores the drawable.
	 */
	protected val skeleton: ImageView? by LazyFactory.createLazy {
		findViewById<ImageView>(ViewIds.skeleton)
	}

	protected var pattern: Drawable? = null

	/*
	==============================================================
	Live Cycle
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		val array = context.obtainStyledAttributes(attrs, StyleableIds.ShimmerWidget)

		try {
			// A missing src attribute gives -1, so no pattern is built and the skeleton keeps
			// whatever its layout set.
			val resId = array.getResourceId(StyleableIds.ShimmerWidget_src, -1)
			if (resId > 0) {
				val drawable = ContextCompat.getDrawable(context, resId)!!
				val tileX = array.getInt(StyleableIds.ShimmerWidget_tile_mode_x, 0)
				val tileY = array.getInt(StyleableIds.ShimmerWidget_tile_mode_y, 0)
				val colCount = array.getInt(StyleableIds.ShimmerWidget_col_count, -1)

				pattern = PatternDrawable(drawable, tileX.toTileMode(), tileY.toTileMode(), colCount)
			}
		} catch (t: Throwable) {
			RemoteLogHolder.log(TAG, t)
		} finally {
			array.recycle()
		}
	}

	/*
	==============================================================
	Overwritten
	 */
	override fun onFinishInflate() {
		super.onFinishInflate()
		// The pattern is applied here rather than in the constructor because child views are added
		// only after construction.
		pattern?.let { setShimmerPattern(it) }
	}

	override fun onVisibilityChanged(changedView: View, visibility: Int) {
		super.onVisibilityChanged(changedView, visibility)

		if (changedView == this) {
			val isVisible = visibility == View.VISIBLE
			if (isVisible) {
				startShimmer()
			} else {
				stopShimmer()
			}
		}
	}

	/*
	==============================================================
	Helper methods
	 */
	protected fun Int.toTileMode(): Shader.TileMode {
		// Attribute value 1 maps to REPEAT and 2 to MIRROR; the default 0, or any other value,
		// gives CLAMP.
		return when {
				this == 1 -> Shader.TileMode.REPEAT
				this == 2 -> Shader.TileMode.MIRROR
				else -> Shader.TileMode.CLAMP
			}
	}

	fun setShimmerPattern(drawable: Drawable) {
		pattern = drawable
		skeleton?.setImageDrawable(drawable)
	}

}
