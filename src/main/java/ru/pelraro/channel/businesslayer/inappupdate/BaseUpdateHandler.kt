/*
 * Base for update handlers: holds an optional UpdateListener for install and download events, plus
 * an empty resume hook.
 */
package ru.pelraro.channel.businesslayer.inappupdate

import android.app.Activity

abstract class BaseUpdateHandler constructor(val listener: UpdateListener?) {
    interface UpdateListener {
        fun onUpdateInstalled()

        @Suppress("EmptyMethod")
        fun onUpdateDownloaded()
    }

    open fun onActivityResumed(activity: Activity) {}
}
