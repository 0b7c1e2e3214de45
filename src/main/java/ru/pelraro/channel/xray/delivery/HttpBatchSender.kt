/*
 * Delivers a batch as one JSON POST using OkHttp, with Gson writing the EventBatch fields under
 * their SerializedName keys.
 */
package ru.pelraro.channel.xray.delivery

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import ru.pelraro.channel.xray.event.EventBatch
import java.io.IOException

open class HttpBatchSender(
    batchUrl: String,
    private val client: OkHttpClient = OkHttpClient.Builder().build(),
    private val adapter: Gson = GsonBuilder().create()
) : BatchSender(batchUrl) {

    @Throws(IOException::class)
    override fun send(batch: EventBatch) {
        // Content-Type is set by header because toRequestBody is called without a media type.
        val request = Request.Builder()
            .header("Content-Type", "application/json")
            .url(batchUrl)
            .post(adapter.toJson(batch).toRequestBody())
            .build()
        // Blocks the calling timer thread; an IOException here, or an HTTP error status, makes
        // XRayCore restore the batch.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("XRay batch rejected: HTTP ${response.code}")
        }
    }
}
