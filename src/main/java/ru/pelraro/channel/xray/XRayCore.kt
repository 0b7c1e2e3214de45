/*
 * Collects analytics events through a process-wide singleton and sends them in batches on a
 * background timer. configure must run first, because it fills the lateinit storage and sender
 * that EventBuilder.send and the timer task use. Each send stores the event and starts the timer
 * if it is not running. Each tick drains the storage into one batch and posts it, or stops the
 * timer when the drain is empty. startTimer and cancelTimer synchronize on the core, so the timer
 * field only changes under that lock.
 */
package ru.pelraro.channel.xray

import android.content.Context
import android.os.Build
import ru.pelraro.channel.xray.delivery.BatchSender
import ru.pelraro.channel.xray.delivery.EventStorage
import java.util.Timer
import java.util.TimerTask

class XRayCore private constructor() {
    companion object {

        private val emptyParams: Map<String, String> = emptyMap()

        private val instance = XRayCore()

        fun getInstance(): XRayCore = instance

        fun newEvent(name: String) = instance.newEvent(name)

        fun getGlobalParams(): Map<String, String> = instance.globalParams
    }

    /**
     * Stays empty until configure runs, and stays empty if reading the package info fails.
     */
    protected var globalParams: Map<String, String> =
        emptyParams

    protected lateinit var storage: EventStorage

    protected lateinit var accessor: BatchSender

    private var timer: Timer? = null

    fun configure(context: Context, storage: EventStorage, accessor: BatchSender) {
        globalParams = buildGlobalParams(context)
        this.storage = storage
        this.accessor = accessor
    }

    /**
     * Runs on the timer thread after an empty drain. The storage is checked again because an event
     * added after the drain keeps the timer alive. A send that races this call waits on the lock,
     * then finds timer null and starts a new one.
     */
    @Synchronized
    protected fun cancelTimer() {
        timer?.apply {
            if (storage.isEmpty()) {
                cancel()
                purge()
                timer = null
            }
        }
    }

    fun newEvent(name: String) = EventBuilder(name)

    @Synchronized
    protected fun startTimer() {
        if (timer != null) return

        // Sends stored events every 10 seconds; a failed batch is put back for the next run
        timer = Timer(false).also {
            it.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        val batch = storage.drain()
                        if (batch.isEmpty()) {
                            cancelTimer()
                        } else {
                            try {
                                accessor.send(batch)
                            } catch (t: Throwable) {
                                // The failed batch becomes the storage's pending batch and is
                                // merged into the next drain, one period later.
                                storage.restore(batch)
                            }
                        }
                    }
                },
                0,
                10000
            )
        }
    }

    /**
     * Any failure here, including a null versionName reaching !!, yields the empty map instead of
     * throwing out of configure.
     */
    protected fun buildGlobalParams(context: Context) =
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            // Uses longVersionCode on API 28 and later, and the int versionCode before that.
            val versionCode = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }

            mapOf(
                "app_platform" to "android",
                "app_version" to packageInfo.versionName!!,
                "app_version_code" to versionCode,
                "app_environment" to context.getString(R.string.xray_environment)
            )
        } catch (t: Throwable) {
            emptyParams
        }

    inner class EventBuilder(private val name: String) {
        private val params = mutableMapOf<String, Any>()
        private val logParams = mutableMapOf<String, String>()
        private var logName: String? = null

        fun addFlag(key: String): EventBuilder {
            addInt(key, 1)
            return this
        }

        fun addInt(key: String, value: Int): EventBuilder {
            addLong(key, value.toLong())
            return this
        }

        /**
         * Empty keys are dropped. addFlag stores 1 and addInt widens, so every numeric value is
         * stored as a Long, and a repeated key keeps its last value.
         */
        fun addLong(key: String, value: Long): EventBuilder {
            if (key.isEmpty()) return this
            params[key] = value
            return this
        }

        /**
         * A later call replaces the log name but merges its map into the earlier entries.
         */
        fun addLogParams(key: String, map: Map<String, String>): EventBuilder {
            logName = key
            logParams.putAll(map)
            return this
        }

        fun send() {
            storage.addEvent(name, params, logName, logParams)
            startTimer()
        }
    }
}
