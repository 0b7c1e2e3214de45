package ru.pelraro.channel.businesslayer.handlers

import ru.pelraro.channel.logger.RemoteLogHolder

/**
 * Reports an error that the app cannot recover from where it happened.
 */
open class ErrorHandler {
    open fun handle(tag: String, error: Throwable) = RemoteLogHolder.logException(tag, error)
}
