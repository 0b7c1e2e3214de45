/*
 * A bottom sheet dialog that hides the status and navigation bars when constructed with fullscreen
 * true. onCreate finishes the base setup first and then calls the overridable
 * applyFullscreenFlags, so subclasses can replace the customization. With fullscreen false,
 * nothing beyond the base dialog happens.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.pelraro.channel.presentationlayer.ViewIds

// Sets up fullscreen behavior whenever the fullscreen flag is set.
open class FullscreenBottomSheetDialog(
    context: Context,
    theme: Int,
    private val fullscreen: Boolean
) : BottomSheetDialog(context, theme) {

    companion object

    /**
     * Customizes system UI for a fullscreen bottom sheet.
     */
    protected open fun applyFullscreenFlags() {
        // Without a window there is nothing to change, so the method returns silently.
        val window = window ?: return
        // On the platform this flag keeps the window from taking input focus.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val decor = window.decorView
        decor.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        // Views found by these ViewIds ids stop fitting system windows, so they can draw under the
        // hidden bars. A lookup that returns null is skipped.
        val container = window.findViewById<FrameLayout>(ViewIds.container)
        container?.fitsSystemWindows = false
        val coordinator = window.findViewById<CoordinatorLayout>(ViewIds.coordinator)
        coordinator?.fitsSystemWindows = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!fullscreen) return

        applyFullscreenFlags()
    }
}
