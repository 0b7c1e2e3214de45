/*
 * Remembers whether a foreground start is still in flight, so that a stop issued in that window
 * waits until the service reports back. All three methods lock on the controller, which keeps the
 * two flags consistent across threads.
 */
package ru.pelraro.channel.presentationlayer.services

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

// A stop requested while the service is still starting is deferred until onServiceFinished.
class ForegroundServiceController(private val intent: Intent) {
    private var isRunning: Boolean = false
    private var stopRequested: Boolean = false

    @Synchronized
    fun start(context: Context) {
        isRunning = true
        // A new start cancels any stop left over from the previous one.
        stopRequested = false
        ContextCompat.startForegroundService(context, intent)
    }

    @Synchronized
    fun stop(context: Context) {
        if (isRunning) {
            stopRequested = true
        } else {
            context.stopService(intent)
        }
    }

    @Synchronized
    fun onServiceFinished(service: Service) {
        isRunning = false
        if (stopRequested) {
            stopRequested = false
            service.stopSelf()
        }
    }
}
