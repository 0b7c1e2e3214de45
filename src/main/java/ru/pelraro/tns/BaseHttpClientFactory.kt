/*
 * Builds OkHttp clients with a 5 s connect timeout and 10 s read and write timeouts, then lets
 * subclasses adjust the builder.
 */
package ru.pelraro.tns

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

abstract class BaseHttpClientFactory : HttpClientFactory {

    private companion object {
        private const val CONNECT_TIMEOUT_MS = 5000L
        private const val READ_TIMEOUT_MS = 10_000L
        private const val WRITE_TIMEOUT_MS = 10_000L
    }

    open fun createClient(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            // configure runs after the defaults, so an override can replace them. Its return value
            // is ignored, so it must change the given builder.
            configure(this)
        }.build()
    }

    open fun configure(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder
}
