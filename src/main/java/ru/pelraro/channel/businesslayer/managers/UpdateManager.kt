/*
 * Wraps a DefaultPlayUpdateHandler built with its own listener and maps each public method onto
 * one handler call: startUpdate to startUpdate, dismissUpdate to onUpdateDownloaded,
 * showUpdatePrompt to onActivityResumed, checkForUpdate to onDestroy and installUpdate to onStop.
 * Media state gates part of the flow: on each app-state callback, and when the handler reports an
 * install, onUpdateDownloaded is called only while MediaManager reports audible playback. When the
 * handler reports a download, the listener shows a long toast.
 */
package ru.pelraro.channel.businesslayer.managers

import android.app.Activity
import android.content.Context
import android.widget.Toast
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.inappupdate.BaseUpdateHandler
import ru.pelraro.channel.businesslayer.inappupdate.DefaultPlayUpdateHandler
import ru.pelraro.channel.businesslayer.inappupdate.UpdateCallback
import ru.pelraro.channel.businesslayer.livedata.SingleEventLiveData
import ru.pelraro.channel.features.splash.R

class UpdateManager(
        protected val context: Context,
        appStateHandler: ApplicationStateHandler
) : BaseManager() {

    /**
     * UpdateListener is an inner class, so it can reach context, mediaManager and updater.
     */
    protected val updater = DefaultPlayUpdateHandler(UpdateListener())
    /**
     * mutableUpdateEvents returns this same instance.
     */
    val updateEvents= SingleEventLiveData<Void>()

    protected val mutableUpdateEvents: SingleEventLiveData<Void>
        get() = updateEvents
    /**
     * Resolved lazily, on first use in the app-state callback or the listener.
     */
    protected val mediaManager: MediaManager by inject()

    init {
        // The app-state value is ignored; only audible playback decides whether the handler is
        // called.
        appStateHandler.subscribe {
            if (mediaManager.isPlayingAudibly) {
                updater.onUpdateDownloaded()
            }
        }
    }

    fun startUpdate(activity: Activity, listener: UpdateCallback){
        updater.startUpdate(activity, listener)
    }

    fun dismissUpdate(){
        updater.onUpdateDownloaded()
    }

    fun showUpdatePrompt(activity: Activity) {
        updater.onActivityResumed(activity)
    }

    fun checkForUpdate() = updater.onDestroy()

    fun installUpdate(){
        updater.onStop()
    }

    inner class UpdateListener: BaseUpdateHandler.UpdateListener{
        override fun onUpdateDownloaded() {
            Toast.makeText(context, context.getString(R.string.caption_update_toast_notification), Toast.LENGTH_LONG).show()
        }

        override fun onUpdateInstalled() {
            val playAudibly: Boolean = mediaManager.isPlayingAudibly
            if (playAudibly) {
                updater.onUpdateDownloaded()
            } else {
                // When nothing plays audibly, the event LiveData is cleared instead.
                mutableUpdateEvents.clear()
            }
        }
    }

    companion object {

    }
}
