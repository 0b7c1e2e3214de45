package ru.pelraro.channel.features.share.branch

import android.app.Activity
import android.content.Context
import android.net.Uri
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.deeplinks.Deeplink

class DeferredDeeplinkHandler(context: Context, private val branch: Branch) {
    companion object {
        private const val TITLE = "DeferredDeeplinkHandler"
    }

    /**
     * Only one listener is held, so a later setListener call replaces the earlier one.
     */
    private var deeplinkListener: DeeplinkListener? = null

    protected val listener: DeeplinkListener?
        get() = deeplinkListener

    /** Single callback instance passed to every Branch session call. */
    private val callback = DeferredLinkCallback()

    fun setListener(listener: DeeplinkListener) {
        deeplinkListener = listener
    }

    /**
     * Returns what Branch returns here; the link itself reaches the listener later through the
     * callback.
     */
    fun initSession(activity: Activity): Boolean {
        return branch.initSession(callback, activity)
    }

    /**
     * Hands Branch the URI the activity was opened with, so it can resolve that link.
     */
    fun handleDeepLink(activity: Activity): Boolean {
        return branch.initSession(callback, activity.intent.data, activity)
    }

    interface DeeplinkListener {
        fun onDeeplink(deeplink: Deeplink)
    }

    inner class DeferredLinkCallback : Branch.BranchReferralInitListener {
        override fun onInitFinished(jsonObject: JSONObject?, error: BranchError?) {
            // The listener check comes first, so without a listener both data and errors end up
            // only in the log.
            when {
                listener == null -> RemoteLogHolder.logDebug(TITLE, "Listener is not set")
                error == null -> {
                    val deeplink = parseDeeplink(jsonObject)

                    RemoteLogHolder.logDebug(TITLE, "Branch deeplink: ${deeplink?.uri}")
                    // A response with no usable path gives null, and nothing is delivered.
                    if (deeplink != null) {
                        listener?.onDeeplink(deeplink)
                    }
                }
                else -> RemoteLogHolder.logDebug(TITLE, "Branch error: ${error.message}")
            }
        }

        protected fun parseDeeplink(jsonObject: JSONObject?): Deeplink? {
            val path = jsonObject?.optString("\$deeplink_path")
            if (path.isNullOrEmpty()) {
                return null
            }
            val url = String.format("branch://%s", path)
            val uri = Uri.parse(url)
            return Deeplink.factory.fromUri(uri)
        }
    }
}
