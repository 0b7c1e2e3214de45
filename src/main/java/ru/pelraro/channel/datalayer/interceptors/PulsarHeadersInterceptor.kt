/*
 * Adds client identification headers, read from ClientContext on every call so that context
 * changes apply to the next request. Platform, device id and user agent are always set with
 * header(), which replaces existing values. Age, client auth token and type, GAID and mode are
 * appended with addHeader() only when the context has a value for them.
 */
package ru.pelraro.channel.datalayer.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import ru.pelraro.channel.datalayer.ClientContext
import java.io.IOException
import kotlin.math.max

class PulsarHeadersInterceptor(
    private val clientContext: ClientContext,
    private val userAgent: String) : Interceptor {

    companion object {
        private const val HEADER_PLATFORM = "X-Pulsar-Platform"
        private const val HEADER_DEVICE_ID = "X-Device-Id"

        private const val HEADER_USER_AGENT = "User-Agent"

        private const val HEADER_AGE = "X-Pulsar-Age"

        private const val HEADER_CLIENT_AUTH_TOKEN = "X-Client-Authorization-Token"
        private const val HEADER_CLIENT_AUTH_TYPE = "X-Client-Authorization-Type"

        private const val HEADER_GAID = "X-Gaid"

        private const val HEADER_MODE = "X-Pulsar-Mode"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        builder.header(HEADER_PLATFORM, "android")
        builder.header(HEADER_DEVICE_ID, clientContext.deviceId)
        val oldUa = request.header(HEADER_USER_AGENT)
        // The app's userAgent goes first and a non-blank original follows after a space, e.g.
        // "App/1 okhttp/4". A missing or blank original leaves just userAgent.
        val resultUa = if (oldUa?.isNotBlank() == true) "$userAgent $oldUa" else userAgent
        builder.header(HEADER_USER_AGENT, resultUa)
        val age = clientContext.profileId
        @Suppress("LiftReturnOrAssignment")
        if (age != null) {
            // Values below 1 are clamped, so a profileId converting to 0 or -5 is sent as "1".
            builder.header(HEADER_AGE, max(1, age.toInt()).toString())
        }
        val accessToken = clientContext.token
        if (accessToken != null) {
            // Token value and provider are sent as a pair, and appending keeps any caller-set
            // values as duplicates.
            builder.addHeader(HEADER_CLIENT_AUTH_TOKEN, accessToken.value)
            builder.addHeader(HEADER_CLIENT_AUTH_TYPE, accessToken.provider)
        }

        val adsId = clientContext.gaid
        if (adsId != null) {
            builder.addHeader(HEADER_GAID, adsId)
        }

        val mode = clientContext.profileKind
        // An empty profileKind means no mode header at all.
        if (mode.isNotEmpty()) {
            builder.addHeader(HEADER_MODE, mode)
        }
        return chain.proceed(builder.build())
    }
}
