/*
 * Keeps one RemoteLogger for the whole process in a companion, and every static call forwards to
 * it. initialize or install must run before any logging call. A later install replaces the logger.
 */
package ru.pelraro.channel.logger

import android.content.Context

class RemoteLogHolder {

    companion object {

        /**
         * Reading this before install throws UninitializedPropertyAccessException.
         */
        private lateinit var mLogger: RemoteLogger

        fun initialize(context: Context) {
            // Wraps the context in a ContextRemoteLogger.
            RemoteLogHolder.install(ContextRemoteLogger(context))
        }

        fun install(remoteLogger: RemoteLogger) {
            mLogger=remoteLogger;
        }

        fun debug(tag: String, message: String) {
            mLogger.debug(tag, message)
        }

        /**
         * The throwable defaults to null, so a two-argument call logs only the message.
         */
        fun log(tag: String, message: String?,throwable: Throwable? = null) {
            mLogger.logWithThrowable(tag, message,throwable)
        }

        fun logException(tag: String, error: Throwable) {
            mLogger.logException(tag, error)
        }

        // The other call forms of the app, each onto one of the above.
        fun getLoggerInstance(context: Context) = initialize(context)
        /**
         * main and instance return the companion itself, so chained forms such as main.d reach the
         * same methods.
         */
        val main get() = this
        val instance get() = this
        fun d(tag: String, message: String) = debug(tag, message)
        fun t(tag: String, message: String) = debug(tag, message)
        fun logDebug(tag: String, message: String) = debug(tag, message)
        fun put(tag: String, message: String) = debug(tag, message)
        /**
         * Warn, errorLn and e go through logWithThrowable rather than debug. The message is
         * therefore written at the error level.
         */
        fun warn(tag: String, message: String) = log(tag, message)
        fun errorLn(tag: String, message: String) = log(tag, message)
        fun e(tag: String, message: String) = log(tag, message)
        fun error(tag: String, message: String?, throwable: Throwable?) = log(tag, message, throwable)
        /**
         * A Throwable passed as the second argument picks this overload, which sends a null
         * message, so only the exception is recorded.
         */
        fun log(tag: String, throwable: Throwable) = log(tag, null, throwable)
        fun e(tag: String, throwable: Throwable) = log(tag, throwable)
        fun error(tag: String, throwable: Throwable) = log(tag, throwable)
        fun logError(tag: String, throwable: Throwable) = log(tag, throwable)
        fun sendErrorLog(tag: String, throwable: Throwable) = log(tag, throwable)
        fun put(tag: String, throwable: Throwable) = log(tag, throwable)

    }

}
