/*
 * Stands in for the myTarget SDK's manager (com.my.target:mytarget-sdk, served by no registry), under
 * the obfuscated name the app calls: b(Boolean) turns the SDK's debug logging on or off.
 */
package com.my.target.common

import android.util.Log

object a {
    @Volatile
    var debug = false
        private set

    @JvmStatic
    fun b(debug: Boolean) {
        this.debug = debug
        if (debug) Log.d("myTarget", "debug mode on")
    }
}
