/*
 * Groups client ids, keys and endpoints for mail, OK and VK sign-in; only mailClientId and
 * mailBasic are readable outside.
 */
package ru.pelraro.channel.objects.auth

data class AuthInfo(
     val mailClientId: String,
    private val mailRedirectUri: String,
    private val mailUrl: String,
    private val mailScope: String,
     val mailBasic: String,
    private val okAppId: String,
    private val okKey: String,
    private val vkAppId: Int)
