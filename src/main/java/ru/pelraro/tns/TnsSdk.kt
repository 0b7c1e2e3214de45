/*
 * Sends tracking hits on a single background thread. It first issues a GET to the configured URL
 * with q and typecount parameters. A successful response is parsed as a JSON array, and the first
 * pixel's html URL is then requested. Failures at every step are logged remotely with the current
 * video id rather than thrown.
 */
package ru.pelraro.tns

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import ru.pelraro.channel.logger.RemoteLogHolder
import java.util.concurrent.Executors

class TnsSdk(private val url: String) {

    private val gson = Gson()

    private val httpClient: OkHttpClient = DefaultHttpClientFactory().createClient()

    private var videoId: Long = 0
    private val scope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    fun logEvent(typecount: String?, videoId: Long) {
        // Null, empty or blank counters are dropped without any request.
        if (typecount.isNullOrBlank()) return

        CoroutineScope(scope).launch {
            // It is set inside the job, not before launch, so errors logged by this job carry its
            // own id while jobs run one at a time on the single thread.
            this@TnsSdk.videoId = videoId
            buildTrackingRequest(typecount).run {
                execute().checkResponse()
            }
        }
    }

    protected fun buildTrackingRequest(typecount: String): Request {
        return url
                .toHttpUrl()
                .newBuilder()
                .addQueryParameter("q", Q)
                .addQueryParameter("typecount", typecount)
                .toString()
                .buildGetRequest()
    }

    // Requests the pixel URL carried by the first pixel of a successful response.
    protected fun Response?.checkResponse() {
        if (this == null || !isSuccessful || body == null) {
            logError(IllegalStateException("bad request"))
            this?.close()
        } else {
            parsePixel(body!!)
                    ?.run {
                        try {
                            with(html.buildGetRequest().execute()) {
                                // A null response means execute already logged the failure, so
                                // only a non-null unsuccessful response is logged here.
                                if (this?.isSuccessful == false) {
                                    logError(IllegalStateException("bad request"))
                                }
                                this?.close()
                            }
                        } catch (e: Exception) {
                            logError(e)
                        }
                    }
        }
    }

    /**
     * Network exceptions are logged and become null, so callers handle failure through null checks
     * instead of catching.
     */
    protected fun Request.execute() = try {
        httpClient.newCall(this).execute()
    } catch (e: Exception) {
        logError(e)
        null
    }

    protected fun String.buildGetRequest() = with(Request.Builder()) {
        url(this@buildGetRequest)
        build()
    }

    protected fun parsePixel(body: ResponseBody): TnsPixel? = try {
        // first() throws on an empty array. That exception is caught and logged, returning null
        // just as malformed JSON does.
        gson.fromJson<ArrayList<TnsPixel>>(body.string(), pixelListType).first()
    } catch (e: Exception) {
        logError(e)
        null
    }

    protected fun logError(e: Exception) {
        RemoteLogHolder.error(TAG, "Video id - $videoId", e)
    }

    companion object {

        private const val TAG = "TnsSdk"

        private const val Q = "YOUR_AD_SLOT_ID"

        private val pixelListType = object : TypeToken<ArrayList<TnsPixel>>() {}.type
    }
}
