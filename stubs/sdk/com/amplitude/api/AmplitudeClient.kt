/*
 * Stands in for the Amplitude Android SDK's AmplitudeClient (com.amplitude:android-sdk, served by
 * no registry), with only the members the app calls: it keeps the API key and the user properties,
 * counts the activities in the foreground once tracking is on, and writes each logged event, with
 * its properties and the user properties, to the device log instead of uploading it.
 */
package com.amplitude.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import org.json.JSONObject

class AmplitudeClient internal constructor() {
    private var apiKey: String? = null
    private var userProperties = JSONObject()
    private var foregroundActivities = 0

    fun initialize(context: Context, apiKey: String): AmplitudeClient = apply {
        this.apiKey = apiKey
    }

    fun enableForegroundTracking(app: Application): AmplitudeClient = apply {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { foregroundActivities++ }
            override fun onActivityPaused(activity: Activity) { foregroundActivities-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun setUserProperties(properties: JSONObject) {
        userProperties = JSONObject(properties.toString())
    }

    fun logEvent(name: String) = logEvent(name, null)

    fun logEvent(name: String, properties: JSONObject?) {
        checkNotNull(apiKey) { "Amplitude is not initialized" }
        Log.i(TAG, "$name ${properties ?: JSONObject()} user=$userProperties foreground=${foregroundActivities > 0}")
    }

    companion object {
        private const val TAG = "Amplitude"
    }
}
