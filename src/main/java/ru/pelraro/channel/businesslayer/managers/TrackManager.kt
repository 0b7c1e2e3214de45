/*
 * Builds the app's analytics entry point: tracker is a dynamic proxy over ITracker, and
 * TrackerProxy forwards each call to all trackers from the provider on one background thread.
 * Calls made while the proxy is disabled wait in a queue and go to the executor, in order, once it
 * is enabled. The enabled flag starts from the stored preference, with the constructor argument as
 * the default. start() enables it and then runs the version check, which saves the installed
 * version and sends onOpen only when the version is new and no pincode is saved.
 */
package ru.pelraro.channel.businesslayer.managers

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.managers.analytics.AnalyticsTracker
import ru.pelraro.channel.businesslayer.managers.analytics.ITracker
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.logger.RemoteLogHolder

class TrackManager(
        private val mContext: Context,
        private val mClientContext: ClientContext,
        provider: TrackerProvider2,
        appStateHandler: ApplicationStateHandler,
        trackerEnabled: Boolean
) : KoinBase() {
    /**
     * These preferences hold the saved version code and name and the tracker enable flag.
     */
    private val preferences: SharedPreferences = mContext.getSharedPreferences("APPLICATION", Context.MODE_PRIVATE)

    private val trackerProxy: TrackerProxy

    val tracker: ITracker

    init {
        // A stored flag wins over trackerEnabled, which is used only when the key is absent.
        val enabled = preferences.getBoolean(PREF_ENABLED, trackerEnabled)
        trackerProxy = TrackerProxy(mContext, mClientContext, provider, enabled)
        tracker = (Proxy.newProxyInstance(ITracker::class.java.classLoader,
                arrayOf(ITracker::class.java), trackerProxy) as ITracker).apply {
            // appState events from appStateHandler go through the proxy like any other tracker
            // call, so they are queued while tracking is disabled.
            appStateHandler.subscribe(this::appState)
        }
    }

    fun setTrackerEnabled(value: Boolean) {
        trackerProxy.setEnabled(value)
    }

    /**
     * Called once the main screen is up: calls queued until now go out, and the open event is
     * sent for a new app version.
     */
    fun start() {
        // Enabling flushes everything queued since construction, including the tracker start-up
        // block, before the version check can enqueue onOpen.
        setTrackerEnabled(true)
        checkVersionUpdate()
    }

    fun checkVersionUpdate() {
        try {
            val today = getVersionInfo()
            // An equal saved code ends the check; the first run, with no saved code, counts as a
            // new version.
            if (isSameVersion(today.first)) {
                return
            }
            // Both branches save the version, but only the branch without a pincode sends onOpen.
            if (hasPincode()) {
                saveVersion(today)
            } else {
                saveVersion(today)
                tracker.onOpen()
            }
        } catch (e: Throwable) {
            RemoteLogHolder.e("TrackManager", e)
        }
    }

    protected fun hasPincode(): Boolean {
        val sharedPriferences = mContext.getSharedPreferences("PincodeProvider", Context.MODE_PRIVATE)
        // Only the key's presence counts, not its value.
        return sharedPriferences.contains("pincode.value")
    }

    @Throws(PackageManager.NameNotFoundException::class)
    protected fun getVersionInfo(): Pair<Long, String?> {
        val info = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
        // longVersionCode exists from API 28 (P); on older devices the int versionCode is widened,
        // so 42 becomes 42L.
        return Pair(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong(), info.versionName)
    }

    protected fun isSameVersion(versionCode: Long): Boolean {
        val old = preferences.getLong(PREF_VERSION_CODE, -1)
        // -1 marks a missing value, so a saved code of -1 would also read as a new version.
        return if (old == -1L) false else old == versionCode
    }

    @SuppressLint("ApplySharedPref")
    protected fun saveVersion(version: Pair<Long, String?>) {
        // commit() writes synchronously, so the version is saved before onOpen is queued.
        preferences.edit()
                .putLong(PREF_VERSION_CODE, version.first)
                .putString(PREF_VERSION_NAME, version.second)
                .commit()
    }

    /**
     * The list is fetched again each time a queued block runs.
     */
    interface TrackerProvider2 {
        fun trackers(): List<AnalyticsTracker>
    }

    /**
     * Forwards every tracker call to all provided trackers on a single background thread.
     * Calls made while tracking is disabled are queued and run once it gets enabled.
     */
    protected class TrackerProxy(
            context: Context,
            clientContext: ClientContext,
            private val provider: TrackerProvider2,
            enabled: Boolean
    ) : InvocationHandler {
        /**
         * Written under the lock in setEnabled; volatile so that reads through the unsynchronized
         * isEnabled getter see the latest value.
         */
        @Volatile
        private var enabled: Boolean = enabled

        /**
         * A single thread runs the forwarded blocks in the order they were submitted.
         */
        private val executor = Executors.newSingleThreadExecutor()
        private val queue = ConcurrentLinkedQueue<() -> Unit>()

        init {
            // Queued first, so every tracker is started, and then told its context is ready, before any
            // forwarded call runs.
            enqueue {
                for (item in trackers) {
                    // A tracker that fails to start is logged, and the remaining trackers still
                    // start.
                    try {
                        item.start(context, clientContext)
                    } catch (e: Throwable) {
                        RemoteLogHolder.e("TrackManager", e)
                    }
                }
                for (item in trackers) {
                    try {
                        item.onContextReady(context)
                    } catch (e: Throwable) {
                        RemoteLogHolder.e("TrackManager", e)
                    }
                }
            }
        }

        @Synchronized fun setEnabled(value: Boolean) {
            // Repeating the same value does nothing, so enabling twice flushes once; disabling
            // only sends new calls to the queue, and blocks already submitted still run.
            if(enabled == value) {
                return
            }
            enabled = value
            if(enabled){
                // The flush runs under the same lock as enqueue, so no new call can reach the
                // executor ahead of the queued ones.
                flushQueue()
            }
        }

        val isEnabled get() = enabled

        /**
         * Because the provider is asked when each block runs, a call reaches the trackers listed
         * at run time, not at call time.
         */
        protected val trackers get() = provider.trackers()

        /**
         * Returns null at once; the trackers receive the call later on the executor.
         */
        override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
            enqueue {
                for (item in trackers) {
                    try {
                        // Proxy passes null for methods with no arguments, and both null and empty
                        // arrays use the argument-less invoke.
                        if (args == null || args.isEmpty()) {
                            method.invoke(item)
                        } else {
                            method.invoke(item, *args)
                        }
                    } catch (e: Throwable) {
                        RemoteLogHolder.e("TrackManager", e)
                    }
                }
            }
            return null
        }

        /**
         * Synchronized with setEnabled, so checking the flag and choosing between the executor and
         * the queue happen as one step.
         */
        @Synchronized protected fun enqueue(runnable: () -> Unit) {
            if(isEnabled) {
                executor.execute(runnable)
            } else {
                queue.add(runnable)
            }
        }

        protected fun flushQueue() {
            val iterator = queue.iterator()
            while(iterator.hasNext()) {
                val next = iterator.next()
                // Each block is removed before it is submitted, so a block goes to the executor at
                // most once.
                iterator.remove()
                executor.execute(next)
            }
        }

    }

    companion object {
        /**
         * Keys in the "APPLICATION" preferences.
         */
        protected const val PREF_VERSION_CODE = "version.code"
        protected const val PREF_VERSION_NAME = "version.name"
        protected const val PREF_ENABLED = "tracker.enabled"
    }
}
