/*
 * Turns each HTTP exchange seen by the XRay interceptor into a tagged event. Failed HTTP responses
 * are flagged by their exact and masked code, and successful ones by the value of a JSON status
 * header. JSON parse failures get a parse_error flag, and other exceptions go to the base class.
 * Every branch builds a fresh event builder from the request, adds its flags and sends it.
 */
package ru.pelraro.channel.datalayer.interceptors

import com.google.gson.JsonParseException
import okhttp3.Request
import okhttp3.Response
import ru.pelraro.channel.xray.XRayCore.EventBuilder as RequestEventBuilder
import ru.pelraro.channel.xray.interceptor.XRayInterceptor

class ApiStatusTracker : XRayInterceptor() {
    companion object {
        private const val HEADER_API_STATUS = "X-Mru-Json-Status"
        private const val HTTP_STATUS_CODE_API_DISABLED = "451"
    }

    override fun handleResponse(request: Request, response: Response) {
        // Only non-successful codes reach the else branch, e.g. 404 sends "status_404" and
        // "status_4xx".
        if (response.isSuccessful) {
            trackApiStatus(request, response)
        } else {
            val builder: RequestEventBuilder = newRequestEventBuilder(request)
            builder.addFlag(String.format("status_%s", response.code))
            builder.addFlag(String.format("status_%s", maskStatus(response.code.toString())))
            builder.send()
        }
    }

    protected fun trackApiStatus(request: Request, response: Response) {
        // An absent header counts as "200", so a successful response without it is reported as
        // done.
        val status = response.header(HEADER_API_STATUS, "200") ?: "200"
        when (status) {
            "200" -> {
                val builder: RequestEventBuilder = newRequestEventBuilder(request)
                builder.addFlag("done")
                builder.addFlag(String.format("api_status_%s", maskStatus(status)))
                builder.send()
            }
            // "451" is tagged as non_legal, and only its masked form "api_status_4xx" is added,
            // not the exact code.
            HTTP_STATUS_CODE_API_DISABLED -> {
                val builder: RequestEventBuilder = newRequestEventBuilder(request)
                builder.addFlag("error")
                builder.addFlag("non_legal")
                builder.addFlag(String.format("api_status_%s", maskStatus(status)))
                builder.send()
            }
            else -> {
                // Any other status gets both its exact and masked flag, e.g. "500" sends
                // "api_status_500" and "api_status_5xx".
                val builder: RequestEventBuilder = newRequestEventBuilder(request)
                builder.addFlag("error")
                builder.addFlag(String.format("api_status_%s", status))
                builder.addFlag(String.format("api_status_%s", maskStatus(status)))
                builder.send()
            }
        }
    }

    override fun reportError(request: Request, e: Exception) {
        // Parse failures are reported here as their own event; every other exception keeps the
        // base class handling.
        if (e is JsonParseException) {
            val builder: RequestEventBuilder = newRequestEventBuilder(request)
            builder.addFlag("error")
            builder.addFlag("parse_error")
            builder.send()
        } else {
            super.reportError(request, e)
        }
    }

    // Keeps the first character and masks the rest, e.g. "451" -> "4xx"
    protected fun maskStatus(status: String): String {
        val builder = StringBuilder(status)
        // The loop starts at index 1, so an empty or one-character status comes back unchanged.
        for (i in 1 until status.length) {
            builder.setCharAt(i, 'x')
        }
        return builder.toString()
    }
}
