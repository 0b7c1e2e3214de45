/*
 * Sets the X-Pulsar-Features header to the constant "no_embedded_manifest" on every outgoing
 * request, and header() replaces any value the caller already set.
 */
package ru.pelraro.channel.datalayer.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class FeaturesInterceptor : Interceptor {
    companion object {
        private const val HEADER_FEATURES = "X-Pulsar-Features"
        private const val HEADER_FEATURES_DEFAULT_VALUE = "no_embedded_manifest"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header(HEADER_FEATURES, HEADER_FEATURES_DEFAULT_VALUE)
        return chain.proceed(builder.build())
    }
}
