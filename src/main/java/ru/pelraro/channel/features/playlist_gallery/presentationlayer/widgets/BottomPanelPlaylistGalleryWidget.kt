/*
 * Shows the playlist gallery as a bottom sheet that peeks at the placeholder's height and expands
 * to reveal the page indicator. One PanelHandler serves as both the sheet callback and the click
 * listener. Clicks toggle between collapsed and expanded, slides rotate the icon and cross-fade
 * the text against the indicator, and state changes show or hide those views.
 */
package ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import ru.pelraro.channel.features.playlist_gallery.R
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.expandHitArea

class BottomPanelPlaylistGalleryWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : PlaylistGalleryWidget(context, attrs, defStyleAttr, defStyleRes) {
    val episodesIcon by lazy { findViewById<View?>(R.id.episodes_icon) }
    val episodesText by lazy { findViewById<TextView>(R.id.episodes_text) }

    /**
     * One instance is shared by the sheet callback and the icon and text click listeners.
     */
    protected val mPanelHandler = PanelHandler()

    /**
     * BottomSheetBehavior.from is called on every access. It throws unless this view's layout
     * params carry a BottomSheetBehavior inside a CoordinatorLayout.
     */
    val behavior: BottomSheetBehavior<BottomPanelPlaylistGalleryWidget>
        get() = BottomSheetBehavior.from(this)

    fun addSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        behavior.addBottomSheetCallback(callback)
    }

    fun removeSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        behavior.removeBottomSheetCallback(callback)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Posted because the behavior is found through the layout params, which the parent may not
        // have set yet when inflation finishes.
        gallery.post { behavior.addBottomSheetCallback(mPanelHandler) }

        val delta = resources.getDimensionPixelSize(R.dimen.icon_hit_area_delta)

        episodesIcon?.expandHitArea(delta)
        episodesIcon?.setOnClickListener(mPanelHandler)
        episodesText?.setOnClickListener(mPanelHandler)

        // Starts in the collapsed look: indicator hidden, episodes text shown.
        mPanelHandler.updateForState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Posted after every layout pass, so the collapsed sheet always shows exactly the
        // placeholder container's current height.
        gallery.post { behavior.setPeekHeight(placeholderContainer.height) }
    }

    override fun setAvailability(availability: Boolean) {
        mAvailable = availability
        if (availability) {
            // Collapses a sheet that was invisible, so it reappears collapsed rather than in its
            // old state.
            if (visibility == View.INVISIBLE) {
                behavior.state = STATE_COLLAPSED
            }
        } else {
            behavior.state = STATE_COLLAPSED
        }

        // The panel stays invisible unless it is both available and active.
        ViewUtils.setInvisible(this, !mAvailable || !mActive)
    }

    fun setSheetTitle(sheetTitle: String?) {
        episodesText?.text = sheetTitle
    }

    fun collapse() {
        behavior.state = STATE_COLLAPSED
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class PanelHandler : BottomSheetBehavior.BottomSheetCallback(), View.OnClickListener {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // At offset 0 (collapsed) the icon sits at 0° with the text opaque and the indicator
            // transparent. At 0.5 these become 90° and half alpha each. At 1 (expanded) the icon
            // is at 180° and only the indicator shows.
            episodesIcon?.rotation = 180 * slideOffset
            episodesText?.alpha = 1 - slideOffset
            indicatorContainer.alpha = slideOffset
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            updateForState(newState)
        }

        override fun onClick(v: View?) {
            toggleState()
        }

        fun updateForState(newState: Int) {
            // During dragging or settling, neither condition hides a view, so the indicator and
            // the text are both visible.
            ViewUtils.setVisible(indicatorContainer, newState != BottomSheetBehavior.STATE_COLLAPSED)
            episodesText?.let { ViewUtils.setVisible(it, newState != BottomSheetBehavior.STATE_EXPANDED) }
        }

        fun toggleState() {
            behavior.run {
                // Any state other than collapsed, including dragging or half-expanded, toggles to
                // collapsed.
                state = if (state == STATE_COLLAPSED) BottomSheetBehavior.STATE_EXPANDED else STATE_COLLAPSED
            }
        }
    }

    override fun isIndicatorAllowed() = true
}
