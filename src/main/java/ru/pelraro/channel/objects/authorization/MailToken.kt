/*
 * Gson-mapped token response whose access token and expiry can be set only inside the class, while
 * the refresh token stays writable.
 */
package ru.pelraro.channel.objects.authorization

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class MailToken: AbstractObject() {
    @SerializedName("access_token")
    var accessToken: String = ""
        private set

    @SerializedName("expires_in")
    var expiresIn: Long = 0L
        private set

    @SerializedName("refresh_token")
    var refreshToken: String = ""

    /**
     * A blank token counts as absent, so the default empty string gives false.
     */
    val hasAccessToken : Boolean
        get() = !accessToken.isNullOrBlank()
}
