/*
 * Stands in for the mail sign-in SDK's error codes (see MailRuAuthSdk): a(code) is the error's text.
 */
package ru.pelraro.auth.sdk.api

object f_2 {
    const val CANCELLED = 1
    const val NETWORK = 2
    const val FAILED = 3

    @JvmStatic
    fun a(code: Int) = when (code) {
        CANCELLED -> "Вход отменён"
        NETWORK -> "Нет соединения с сервером"
        else -> "Не удалось войти"
    }
}
