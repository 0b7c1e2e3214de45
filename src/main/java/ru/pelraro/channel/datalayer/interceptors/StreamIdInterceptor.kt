/*
 * Makes sure each request carries a stream id header. A non-blank value already set by the caller
 * is kept, otherwise the client context's streamId is filled in.
 */
package ru.pelraro.channel.datalayer.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import ru.pelraro.channel.datalayer.ClientContext
import java.io.IOException

class StreamIdInterceptor(private val clientContext: ClientContext) : Interceptor {
    companion object {
        private const val HEADER_STREAM_ID = "X-Pulsar-Stream-ID"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val streamId = request.header(HEADER_STREAM_ID)
        // The comparison is true both for null (null != false) and for a blank value, so only a
        // real caller value is left alone.
        if (streamId?.isBlank() != false) {
            builder.header(HEADER_STREAM_ID, clientContext.streamId)
        }
        return chain.proceed(builder.build())
    }
}
