package ru.pelraro.channel.presentationlayer.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Forwards the four picture-in-picture action strings to a callback.
 */
class PipActionReceiver : BroadcastReceiver() {

    private var actionCallback: (String) -> Unit = {}

    fun register(context: Context, doOnReceive: (String) -> Unit) {

        // A later register replaces the earlier callback.
        actionCallback = doOnReceive

        val filter = IntentFilter(ACTION_NEXT)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_PREV)

        context.registerReceiver(this, filter)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents without an action are ignored.
        intent?.action?.let { action ->
            actionCallback(action)
        }
    }

    fun unregister(context: Context) {

        context.unregisterReceiver(this)
        // Drops the reference so the receiver no longer holds the caller's lambda.
        actionCallback = {}
    }

    companion object {
        const val ACTION_PAUSE = "PIP_PAUSE"
        const val ACTION_PLAY = "PIP_PLAY"
        const val ACTION_NEXT = "PIP_NEXT"
        const val ACTION_PREV = "PIP_PREV"
    }
}
