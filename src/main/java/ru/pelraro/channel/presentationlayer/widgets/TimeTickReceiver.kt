/*
 * Publishes the current wall-clock time in milliseconds to a LiveData, once when registered and
 * again on each system time-tick broadcast. Observers read time; callers must pair register with
 * unregister on the same context.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData

class TimeTickReceiver : BroadcastReceiver() {

    val time = MutableLiveData<Long>()

    fun register(context: Context) {
        // Publishing before registering gives observers a value at once instead of one up to a
        // minute later. Setting LiveData.value must happen on the main thread, so register has to
        // be called from it.
        publishCurrentTime()
        context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) = context.unregisterReceiver(this)

    override fun onReceive(context: Context?, intent: Intent?) = publishCurrentTime()

    protected fun publishCurrentTime() {
        time.value = System.currentTimeMillis()
    }

    private companion object {
        private val filter = IntentFilter().apply { addAction(Intent.ACTION_TIME_TICK) }
    }
}
