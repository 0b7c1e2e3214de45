/*
 * Stands in for ExoPlayer's OkHttp extension (extension-okhttp, not served by any registry): a
 * DataSource.Factory whose sources load over the app's OkHttp client, so the player's requests
 * carry the client's interceptors (headers, stream id) like the API's.
 */
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

class OkHttpDataSourceFactory(private val callFactory: Call.Factory, private val userAgent: String) : DataSource.Factory {

    override fun createDataSource(): DataSource = OkHttpDataSource(callFactory, userAgent)

    private class OkHttpDataSource(private val callFactory: Call.Factory, private val userAgent: String) : BaseDataSource(true) {
        private var response: Response? = null
        private var stream: InputStream? = null
        private var uri: Uri? = null
        private var remaining = C.LENGTH_UNSET.toLong()

        override fun open(dataSpec: DataSpec): Long {
            uri = dataSpec.uri
            transferInitializing(dataSpec)
            // Only User-Agent and Range are sent on a GET; ExoPlayer's source also sends the
            // DataSpec's method, body and request headers.
            val request = Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent)
            if (dataSpec.position != 0L || dataSpec.length != C.LENGTH_UNSET.toLong()) {
                val end = if (dataSpec.length == C.LENGTH_UNSET.toLong()) "" else "${dataSpec.position + dataSpec.length - 1}"
                request.header("Range", "bytes=${dataSpec.position}-$end")
            }
            val response = try {
                callFactory.newCall(request.build()).execute()
            } catch (e: IOException) {
                throw HttpDataSource.HttpDataSourceException(e, dataSpec, 2001, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
            }
            this.response = response
            if (!response.isSuccessful) {
                val code = response.code
                response.close()
                // The exception's body is empty, where ExoPlayer's holds the error response body.
                throw HttpDataSource.InvalidResponseCodeException(code, response.message, null,
                    response.headers.toMultimap(), dataSpec, ByteArray(0))
            }
            val body = response.body!!
            stream = body.byteStream()
            // A server that ignores Range answers 200 with the whole body: skip to the position.
            if (response.code == 200 && dataSpec.position > 0) stream!!.skip(dataSpec.position)
            remaining = if (dataSpec.length != C.LENGTH_UNSET.toLong()) dataSpec.length
            else body.contentLength().let { if (it < 0) C.LENGTH_UNSET.toLong() else if (response.code == 200) it - dataSpec.position else it }
            transferStarted(dataSpec)
            return remaining
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (length == 0) return 0
            if (remaining == 0L) return C.RESULT_END_OF_INPUT
            val wanted = if (remaining == C.LENGTH_UNSET.toLong()) length else minOf(length.toLong(), remaining).toInt()
            val read = stream!!.read(buffer, offset, wanted)
            if (read == -1) return C.RESULT_END_OF_INPUT
            if (remaining != C.LENGTH_UNSET.toLong()) remaining -= read
            bytesTransferred(read)
            return read
        }

        override fun getUri(): Uri? = uri

        override fun close() {
            val opened = response != null
            stream?.close()
            response?.close()
            stream = null
            response = null
            if (opened) transferEnded()
        }
    }
}
