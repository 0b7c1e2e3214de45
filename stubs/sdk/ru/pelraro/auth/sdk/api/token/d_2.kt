/*
 * Stands in for the mail sign-in SDK's token result (see MailRuAuthSdk): a() the access token,
 * b() the refresh token.
 */
package ru.pelraro.auth.sdk.api.token

class d_2(private val accessToken: String, private val refreshToken: String, val expiresIn: Long) {
    fun a() = accessToken
    fun b() = refreshToken
}
