/*
 * Sends app logs to Firebase Crashlytics. Debug and error messages are written as formatted lines,
 * and throwables are recorded as exceptions. logWithThrowable passes the message and the throwable
 * to those two paths separately.
 */
package ru.pelraro.channel.logger

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics

abstract class AbstractRemoteLogger(context: Context) : RemoteLogger {
    /**
     * The Crashlytics instance is fetched on the first log call, not when the logger is built.
     */
    private val crashlytics by lazy { FirebaseCrashlytics.getInstance() }

    override fun debug(tag: String, message: String) {
        crashlytics.log(formatMessage("debug", tag, message))
    }

    open fun error(tag: String, message: String) {
        crashlytics.log(formatMessage("error", tag, message))
    }

    override fun logException(tag: String, error: Throwable) {
        // The tag is not attached to the recorded exception.
        crashlytics.recordException(error)
    }

    override fun logWithThrowable(tag: String, message: String?, throwable: Throwable?) {
        // When both are present, the message is logged first. When both are null, nothing is sent.
        message?.apply { error(tag, message) }
        throwable?.apply { logException(tag, this) }
    }

    protected fun formatMessage(type: String, tag: String, message: String): String {
        // For example, formatMessage("debug", "Net", "timeout") gives "[debug] Net timeout".
        return String.format("[%s] %s %s", type, tag, message)
    }

    companion object

}
