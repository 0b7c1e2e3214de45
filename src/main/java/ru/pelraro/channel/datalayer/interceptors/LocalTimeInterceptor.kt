/*
 * Stamps each request with the device's current local time in an X-Pulsar-Local-Time header,
 * formatted as an ISO-8601 timestamp with a colon inside the zone offset.
 */
package ru.pelraro.channel.datalayer.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocalTimeInterceptor : Interceptor {
    companion object {
        private const val HEADER_LOCAL_TIME = "X-Pulsar-Local-Time"
        /**
         * One SimpleDateFormat is shared by all instances, and it isn't thread-safe, hence the
         * synchronized block in formatLocalTime.
         */
        private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // addHeader appends, so a value already on the request is kept alongside the new one.
        builder.addHeader(HEADER_LOCAL_TIME, formatLocalTime())
        return chain.proceed(builder.build())
    }

    // Turns the "+0300" zone offset into "+03:00"
    protected fun formatLocalTime(): String {
        val raw = synchronized(dateFormat) { dateFormat.format(Date()) }
        val builder = StringBuilder(raw)
        // This relies on the Z pattern always ending in a four-digit offset, so the colon lands
        // two characters from the end.
        builder.insert(builder.length - 2, ":")
        return builder.toString()
    }
}
