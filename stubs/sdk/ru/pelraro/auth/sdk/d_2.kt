/*
 * Stands in for the mail sign-in SDK's result callback (see MailRuAuthSdk): b(result) or a(error).
 */
package ru.pelraro.auth.sdk

interface d_2<R, E> {
    fun a(error: E)
    fun b(result: R)
}
