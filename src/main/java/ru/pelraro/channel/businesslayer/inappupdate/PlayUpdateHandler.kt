/*
 * Drives a Play in-app update: startUpdate builds the manager once, fetches update info, picks
 * immediate (0) or flexible (1) by priority and starts the flow, or tells the per-call
 * UpdateCallback nothing applies. Only the immediate path registers an InstallStateListener, which
 * forwards status 11 to the constructor's listener. On resume a flexible type rechecks the flow;
 * onStop drops the callback and onDestroy also unregisters.
 */
package ru.pelraro.channel.businesslayer.inappupdate

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo as a
import com.google.android.play.core.appupdate.AppUpdateManager as b
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import ru.pelraro.channel.logger.RemoteLogHolder

/**
 * managerFactory gives the Play store's update manager; where no store is at hand it can give the
 * library's FakeAppUpdateManager.
 */
open class PlayUpdateHandler constructor(
        listener: BaseUpdateHandler.UpdateListener?,
        private val managerFactory: (Context) -> b = AppUpdateManagerFactory::create
) : BaseUpdateHandler(listener) {
    companion object {
        private const val MY_REQUEST_CODE = 666
    }

    /**
     * Kept so reset and a later startUpdate can unregister it from the manager.
     */
    protected var installStateListener: InstallStateListener? = null
    /**
     * Callback of the latest startUpdate; cleared on stop so async results reach no stale caller.
     */
    protected var installListener: UpdateCallback? = null
        private set

    protected var appUpdateManager: b? = null
        private set
    /**
     * 0 after the immediate check passed, 1 after the flexible one, null otherwise;
     * startUpdateFlow reads it with !!.
     */
    protected var updateType: Int? = null

    /**
     * Both checks need an available update (2). Flexible takes a priority above 3, and immediate one
     * of 3 or less.
     */
    protected fun isFlexibleUpdateAvailable(appUpdateInfo: a) =
            appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.updatePriority() > 3 && appUpdateInfo.isUpdateTypeAllowed(1)

    /**
     * Unregisters before dropping the reference, so the manager is not left calling a listener
     * nothing can remove.
     */
    protected fun reset() {
        installStateListener?.let { appUpdateManager?.unregisterListener(it) }
        installStateListener = null
        installListener = null
    }

    open fun onDestroy() {
        reset()
    }

    /**
     * The state listener stays registered here, so install state updates still reach listener
     * until onDestroy.
     */
    open fun onStop() {
        installListener = null
    }

    open fun startUpdate(activity: Activity, listener: UpdateCallback) {
        if (appUpdateManager == null) {
            appUpdateManager = managerFactory(activity.applicationContext)
        }
        installListener = listener
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener(OnSuccessListener<a> { appUpdateInfo ->
            updateType = when {
                isImmediateUpdateAvailable(appUpdateInfo) -> {
                    // Removes a listener from an earlier call first, so repeated startUpdate calls
                    // don't stack registrations.
                    installStateListener?.let { appUpdateManager?.unregisterListener(it) }
                    InstallStateListener().also { installStateListener = it }
                            .also { appUpdateManager?.registerListener(it) }
                    0
                }
                isFlexibleUpdateAvailable(appUpdateInfo) -> {
                    1
                }
                else -> null
            }
            if (updateType != null) {
                startUpdateFlow(appUpdateInfo, activity)
            } else {
                installListener?.onUpdateNotAvailable()
            }
        })
        // A failed info request is logged remotely and reported to the caller as no update.
        appUpdateManager?.appUpdateInfo?.addOnFailureListener(OnFailureListener { e ->
            RemoteLogHolder.logException("PlayUpdateHandler", e)
            installListener?.onUpdateNotAvailable()
        })
    }

    /**
     * Needs appUpdateManager and updateType already set; both callers run inside a manager success
     * listener after startUpdate chose the type.
     */
    protected fun startUpdateFlow(appUpdateInfo: a, activity: Activity) {
        installListener?.onUpdateStarted()
        appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(updateType!!), MY_REQUEST_CODE)
    }

    /**
     * Completes only at status 11, then notifies listener and resets, unregistering the state
     * listener.
     */
    open fun onUpdateDownloaded() {
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener(OnSuccessListener<a> { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == 11) {
                appUpdateManager?.completeUpdate()
                listener?.onUpdateInstalled()
                reset()
            }
        })
    }

    protected fun isImmediateUpdateAvailable(appUpdateInfo: a) =
            appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.updatePriority() <= 3 && appUpdateInfo.isUpdateTypeAllowed(0)

    /**
     * For availability 3 the flow is restarted with the stored updateType.
     */
    protected fun completeDownloadedUpdate(activity: Activity) {
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener(OnSuccessListener<a> { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == 3) {
                startUpdateFlow(appUpdateInfo, activity)
            }
        })
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (this.updateType != null && this.updateType == 1) {
            completeDownloadedUpdate(activity)
        }
    }

    inner class InstallStateListener : InstallStateUpdatedListener {
        override fun onStateUpdate(state: InstallState) {
            if (state.installStatus() == 11) {
                listener?.onUpdateDownloaded()
            }
        }
    }
}
