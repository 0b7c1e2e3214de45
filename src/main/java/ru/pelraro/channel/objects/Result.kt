/*
 * Carries a value or a failure; success means only that no error was set.
 */
package ru.pelraro.channel.objects

class Result<T>(
        val code: Int = 0
) {
    var value: T? = null
    var error: Throwable? = null
        private set

    val isSuccess: Boolean
        get() = error == null

    fun fail(error: Throwable) {
        this.error = error
    }
}
