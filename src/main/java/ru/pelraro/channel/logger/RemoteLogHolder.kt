package ru.pelraro.channel.logger

import android.content.Context

class RemoteLogHolder {

    companion object {

        /**
         * Calls made before initialize or install throw UninitializedPropertyAccessException.
         */
        private lateinit var mLogger: RemoteLogger

        fun initialize(context: Context) {
            RemoteLogHolder.install(ContextRemoteLogger(context))
        }

        /**
         * Replaces any earlier logger, so the last call wins.
         */
        fun install(remoteLogger: RemoteLogger) {
            mLogger=remoteLogger;
        }

        fun debug(tag: String, message: String) {
            mLogger.debug(tag, message)
        }

        fun log(tag: String, message: String?,throwable: Throwable?) {
            mLogger.logWithThrowable(tag, message,throwable)
        }

        fun logException(tag: String, error: Throwable) {
            mLogger.logException(tag, error)
        }

    }

}
