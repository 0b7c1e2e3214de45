/*
 * Coordinates an InAppPipWidget with a bottom sheet through BottomSheetBehavior across three
 * states: SHEET, PIP and EXPANDED. changeState records the new state, and applyState pushes it
 * into the behavior's peek height and sheet state, the expand/collapse buttons and the layout-wide
 * click handler. Transitions come from the pip widget's ready callback, setExpandEnabled,
 * expandSheet, and the sheet callback, which maps user drags back into these states.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.pelraro.channel.presentationlayer.DimenRes2
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory

class InAppPipLayout(context : Context, attrs : AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Starts at 0, which matches none of the constants, so the first changeState always applies.
     */
    protected var state = 0

    val pip by LazyFactory.createLazy { findViewById<InAppPipWidget>(ViewIds.in_app_pip)!! }
    val sheet by LazyFactory.createLazy { findViewById<ViewGroup>(ViewIds.pip_sheet)!! }
    val expand by LazyFactory.createLazy { findViewById<View>(ViewIds.pip_expand)!! }
    val collapse by LazyFactory.createLazy { findViewById<View>(ViewIds.pip_collapse)!! }
    val recycler by LazyFactory.createLazy { findViewById<MaxHeightRecyclerWidget>(ViewIds.pip_recycler)!! }
    protected val peekHeight = resources.getDimensionPixelOffset(DimenRes2.player_in_app_pip_peek)
    /**
     * The behavior is built on first access, so SheetCallback is registered only once.
     */
    protected val behavior by LazyFactory.createLazy {
        BottomSheetBehavior.from(sheet).apply {
            addBottomSheetCallback(SheetCallback())
        }
    }

    protected fun changeState(newState : Int) {
        // state is assigned before applyState runs. Sheet callbacks fired while the behavior state
        // is set therefore see the new value, and re-entrant calls hit this early return.
        if (state == newState) return
        state = newState
        applyState()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The pip listener is attached here because the child views exist only once inflation has
        // finished.
        pip.listener = PipClickListener()
    }

    override fun onSizeChanged(w : Int, h : Int, oldw : Int, oldh : Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Caps the list at three quarters of this layout's height. For example, 1600 px tall gives
        // a 1200 px maximum.
        recycler.currentMaxHeight = (0.75f * (bottom - top)).toInt()
    }

    fun setExpandEnabled(enabled : Boolean) {
        ViewUtils.setVisible(recycler, enabled)
        behavior.isDraggable = enabled
        expand.isEnabled = enabled
        // The expand control is dimmed to half opacity while disabled.
        expand.alpha = when (enabled) {
            true -> 1.0f
            false -> 0.5f
        }
        // Disabling while expanded collapses the sheet back to PIP or SHEET.
        if (!enabled) {
            togglePip()
        }
    }

    fun togglePip() {
        // PIP is chosen only when the pip widget reports a player; otherwise the sheet is used.
        when (pip.hasPlayer()) {
            true -> changeState(PIP)
            false -> changeState(SHEET)
        }
    }

    fun expandSheet() {
        changeState(EXPANDED)

    }

    fun isExpanded() : Boolean {
        return state == EXPANDED
    }

    /**
     * SHEET collapses with a zero peek, while PIP collapses with the dimension-based peek.
     * EXPANDED leaves the previous peek height in place. While expanded, a click anywhere on this
     * clickable layout calls togglePip, which collapses the sheet.
     */
    protected fun applyState() {
        if (state == SHEET) {
            behavior.peekHeight = 0
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            setOnClickListener(null)
        } else if (state == PIP) {
            behavior.peekHeight = peekHeight
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            setOnClickListener(null)
        } else if (state == EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            setOnClickListener(OnClickListener { togglePip() })
        }
        val expanded = state == EXPANDED
        ViewUtils.setVisible(expand, !expanded)
        ViewUtils.setVisible(collapse, expanded)
        isClickable = expanded
        // On every applied state change, the recycler is asked to scroll to position 0.
        ViewUtils.smoothScrollToPosition(recycler, 0)
    }

    companion object {

        // Sheet hidden (no peek), sheet collapsed with the pip peeking, sheet fully expanded.
        const val SHEET = 1
        const val PIP = 2
        const val EXPANDED = 3

    }

    inner class PipClickListener : InAppPipWidget.InAppPipListener {

        override fun onWidgetReady(widget : InAppPipWidget) {
            togglePip()
        }
    }

    inner class SheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        /**
         * A user drag to collapsed leaves EXPANDED, and a drag to expanded enters it. Dragging,
         * settling and other intermediate states are ignored.
         */
        override fun onStateChanged(bottomSheet : View, newState : Int) {
            if (state == EXPANDED && newState == BottomSheetBehavior.STATE_COLLAPSED) {
                togglePip()
            }
            if (state != EXPANDED && newState == BottomSheetBehavior.STATE_EXPANDED) {
                expandSheet()
            }
        }

        override fun onSlide(bottomSheet : View, slideOffset : Float) {

        }
    }
}
