/*
 * Infers whether the soft keyboard is open by watching the height of the started activity's
 * content view. ActivityObserver attaches KeyboardLayoutListener when an activity starts and
 * detaches it when it stops. Each global layout compares the content height with the tallest
 * height seen since the last reset and pushes the result through updateKeyboardState into
 * keyboardState.
 */
package ru.pelraro.channel.businesslayer.handlers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.logger.RemoteLogHolder

class SoftwareKeyboardHandler(context: Context) {
    val keyboardState = ValueLiveData(false)
    private val activityObserver = ActivityObserver()
    protected val layoutListener = KeyboardLayoutListener()
    private var hasKeyboardState = false

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(activityObserver)
    }

    /**
     * hasKeyboardState makes the first call always publish, even when it matches the initial
     * false; after that, only changes are logged and published.
     */
    protected fun updateKeyboardState(value: Boolean) {
        if (hasKeyboardState && keyboardState.value == value)
            return

        hasKeyboardState = true
        RemoteLogHolder.log("SoftwareKeyboardHandler", "Update Keyboard State: " + value)
        keyboardState.value = value
    }

    inner class ActivityObserver : ActivityCallbacks {
        override fun onActivityStarted(activity: Activity) {
            layoutListener.attach(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            layoutListener.detach(activity)
        }

    }

    inner class KeyboardLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        private var contentView: View? = null
        private var maxViewHeight = 0
        private var lastRootHeight = 0
        private var lastRootWidth = 0

        /**
         * Resets the height baseline because the new activity's view may differ, then runs one
         * check at once so keyboardState is current without waiting for a layout pass.
         */
        fun attach(activity: Activity) {
            resetState()
            contentView = findContentView(activity)
            contentView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
            onGlobalLayout()
        }

        /**
         * contentView is cleared only if it still belongs to this activity: when A opens B, B
         * starts before A stops, so A's stop must not drop B's view.
         */
        fun detach(activity: Activity) {
            val view = findContentView(activity)
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            if (contentView === view)
                contentView = null
        }

        fun findContentView(activity: Activity): View? {
            return activity.findViewById(android.R.id.content)
        }

        protected fun resetState() {
            maxViewHeight = 0
            lastRootHeight = 0
            lastRootWidth = 0
        }

        /**
         * Any change in root view width or height, such as a rotation, clears maxViewHeight so the
         * next content height becomes the new baseline.
         */
        override fun onGlobalLayout() {
            val rootView = contentView?.rootView
            if (rootView != null) {
                if (lastRootHeight != rootView.height || lastRootWidth != rootView.width) {
                    lastRootHeight = rootView.height
                    lastRootWidth = rootView.width
                    maxViewHeight = 0
                }
            }
            val isShown = isKeyboardShown(contentView)
            updateKeyboardState(isShown)
        }

        // The keyboard counts as shown while the view is shorter than the tallest height seen.
        protected fun isKeyboardShown(rootView: View?): Boolean {
            if (rootView == null)
                return false

            // A view not yet laid out (height 0) counts as hidden and leaves the maximum
            // untouched.
            if (rootView.height <= 0)
                return false

            val height = rootView.height
            // Example: content heights of 1800 and then 1000 report shown (1000 < 1800); back at
            // 1800 the keyboard reads as hidden again.
            if (height > maxViewHeight) maxViewHeight = height
            val newHeight = rootView.height
            return newHeight < maxViewHeight
        }
    }

    companion object {

    }
}
