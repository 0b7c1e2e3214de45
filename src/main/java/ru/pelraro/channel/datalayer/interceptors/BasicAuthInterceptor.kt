/*
 * Puts one fixed Basic Authorization header on every request, replacing any value the caller set.
 * The header text is built once at construction from the client context's mailBasic value, so
 * later changes there aren't seen.
 */
package ru.pelraro.channel.datalayer.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import ru.pelraro.channel.datalayer.ClientContext
import java.io.IOException

class BasicAuthInterceptor(private val clientContext: ClientContext) : Interceptor {
    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
    }

    private val authHeader: String = String.format("Basic %s", clientContext.source.auth.mailBasic)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.header(HEADER_AUTHORIZATION, authHeader)
        return chain.proceed(builder.build())
    }
}
