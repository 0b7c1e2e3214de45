package ru.pelraro.channel.businesslayer.inappupdate

import android.app.Activity
import e.b.a.d.a.a.a
import e.b.a.d.a.a.b
import e.b.a.d.a.a.c
import e.b.a.d.a.a.d_2
import ru.pelraro.channel.logger.RemoteLogHolder

open class PlayUpdateHandler constructor(
        listener: BaseUpdateHandler.UpdateListener?
) : BaseUpdateHandler(listener) {
    companion object {
        private const val MY_REQUEST_CODE = 666
    }

    protected var installStateListener: InstallStateListener? = null
    protected var installListener: UpdateCallback? = null
        private set

    protected var appUpdateManager: b? = null
        private set
    protected var updateType: Int? = null

    /**
     * Both checks need m() == 2. Flexible takes n() above 3, and immediate takes n() of 3 or less.
     */
    protected fun isFlexibleUpdateAvailable(appUpdateInfo: a) =
            appUpdateInfo.m() == 2 && appUpdateInfo.n() > 3 && appUpdateInfo.a(1)

    protected fun reset() {
        installStateListener?.let { appUpdateManager?.b(it) }
        installStateListener = null
        installListener = null
    }

    open fun onDestroy() {
        reset()
    }

    /**
     * installStateListener stays registered, so a download can still reach listener after the
     * activity stops.
     */
    open fun onStop() {
        installListener = null
    }

    open fun startUpdate(activity: Activity, listener: UpdateCallback) {
        // Built once from the application context and reused by later startUpdate calls.
        if (appUpdateManager == null) {
            appUpdateManager = c.a(activity.applicationContext)
        }
        installListener = listener
        appUpdateManager?.b()?.a(com.google.android.play.core.tasks.b<a> { appUpdateInfo ->
            updateType = when {
                isImmediateUpdateAvailable(appUpdateInfo) -> {
                    InstallStateListener().also { installStateListener = it }
                            .also { appUpdateManager?.a(it) }
                    // 0 or 1 is passed to d_2.a in startUpdateFlow. Null starts no flow.
                    0
                }
                isFlexibleUpdateAvailable(appUpdateInfo) -> {
                    1
                }
                else -> null
            }
            installListener?.onUpdateNotAvailable()
            if (updateType != null) {
                startUpdateFlow(appUpdateInfo, activity)
            }
        })
        // Failures are logged remotely and reported as no update.
        appUpdateManager?.b()?.a(com.google.android.play.core.tasks.a { e ->
            RemoteLogHolder.logException("PlayUpdateHandler", e)
            installListener?.onUpdateNotAvailable()
        })
    }

    protected fun startUpdateFlow(appUpdateInfo: a, activity: Activity) {
        installListener?.onUpdateStarted()
        // Both !! hold only after startUpdate has created the manager and set updateType.
        appUpdateManager!!.a(appUpdateInfo, activity, d_2.a(updateType!!), MY_REQUEST_CODE)
    }

    open fun onUpdateDownloaded() {
        appUpdateManager?.b()?.a(com.google.android.play.core.tasks.b<a> { appUpdateInfo ->
            if (appUpdateInfo.j() == 11) {
                appUpdateManager?.a()
                listener?.onUpdateInstalled()
                // The listener is told first, then reset drops both listeners.
                reset()
            }
        })
    }

    protected fun isImmediateUpdateAvailable(appUpdateInfo: a) =
            appUpdateInfo.m() == 2 && appUpdateInfo.n() <= 3 && appUpdateInfo.a(0)

    protected fun completeDownloadedUpdate(activity: Activity) {
        appUpdateManager?.b()?.a(com.google.android.play.core.tasks.b<a> { appUpdateInfo ->
            if (appUpdateInfo.m() == 3) {
                startUpdateFlow(appUpdateInfo, activity)
            }
        })
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Only updateType 1 retries the flow when an activity resumes.
        if (this.updateType != null && this.updateType == 1) {
            completeDownloadedUpdate(activity)
        }
    }

    inner class InstallStateListener : com.google.android.play.core.install.b {
        override fun a(state: com.google.android.play.core.install.a?) {
            if (state?.c() == 11) {
                listener?.onUpdateDownloaded()
            }
        }
    }
}
