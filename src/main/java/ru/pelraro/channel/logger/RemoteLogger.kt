/*
 * Contract for a log backend: plain debug messages, an optional message with an optional
 * throwable, and exceptions on their own.
 */
package ru.pelraro.channel.logger

interface RemoteLogger {
    fun debug(tag: String, message: String)
    fun logWithThrowable(tag: String, message: String?, throwable: Throwable?)
    fun logException(tag: String, error: Throwable)
}
