/*
 * A broadcast receiver for picture-in-picture controls. createActions builds four RemoteActions
 * whose PendingIntents broadcast action strings to this app's package. register listens for those
 * same actions and passes each received action string to a callback, and unregister stops
 * listening.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import androidx.annotation.RequiresApi
import ru.pelraro.channel.R

class PipActionReceiver : BroadcastReceiver() {

    /**
     * Stays a no-op outside the register/unregister window.
     */
    private var actionCallback: (String) -> Unit = {}

    fun register(context: Context, doOnReceive: (String) -> Unit) {

        actionCallback = doOnReceive

        val filter = IntentFilter(ACTION_NEXT)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_PREV)

        // The filter lists the same four action strings that createActions broadcasts.
        context.registerReceiver(this, filter)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or an intent without an action is ignored.
        intent?.action?.let { action ->
            actionCallback(action)
        }
    }

    fun unregister(context: Context) {

        context.unregisterReceiver(this)
        // Resetting to a no-op drops this receiver's reference to the caller's lambda.
        actionCallback = {}
    }

    companion object {
        const val ACTION_PAUSE = "PIP_PAUSE"
        const val ACTION_PLAY = "PIP_PLAY"
        const val ACTION_NEXT = "PIP_NEXT"
        const val ACTION_PREV = "PIP_PREV"

        /**
         * The system PiP window's buttons: previous, play, pause, next, each broadcasting its
         * action to the receiver registered by the activity.
         */
        @RequiresApi(26)
        fun createActions(context: Context): List<RemoteAction> = listOf(
            Triple(ACTION_PREV, R.drawable.ic_skip_previous, R.string.pip_action_prev),
            Triple(ACTION_PLAY, R.drawable.ic_play, R.string.pip_action_play),
            Triple(ACTION_PAUSE, R.drawable.ic_pause, R.string.pip_action_pause),
            Triple(ACTION_NEXT, R.drawable.ic_skip_next, R.string.pip_action_next)
        ).map { (action, icon, title) ->
            val intent = PendingIntent.getBroadcast(context, 0, Intent(action).setPackage(context.packageName), PendingIntent.FLAG_UPDATE_CURRENT)
            // The title string serves as both the title and the content description. All four
            // PendingIntents use request code 0, but they remain distinct because their Intents
            // carry different actions.
            RemoteAction(Icon.createWithResource(context, icon), context.getString(title), context.getString(title), intent)
        }
    }
}
