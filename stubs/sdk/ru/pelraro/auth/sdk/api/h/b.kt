/*
 * Stands in for the mail sign-in SDK's user info (see MailRuAuthSdk): a() avatar, b() email,
 * c() id, d() name.
 */
package ru.pelraro.auth.sdk.api.h

class b(private val avatar: String, private val email: String, private val id: String, private val name: String) {
    fun a() = avatar
    fun b() = email
    fun c() = id
    fun d() = name
}
