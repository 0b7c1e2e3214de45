/*
 * Stands in for Firebase Analytics' FirebaseAnalytics (com.google.firebase:firebase-analytics,
 * served by no registry here), with only the members the app calls: one instance a process that
 * keeps the user properties and writes each logged event, with its parameters and the user
 * properties, to the device log instead of uploading it.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    private val userProperties = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        val fields = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "$name {$fields} user=$userProperties")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        @Volatile private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) { instance ?: FirebaseAnalytics().also { instance = it } }
    }
}
