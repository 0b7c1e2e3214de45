/*
 * A base OkHttp interceptor that logs each request's description and hands the response to a
 * subclass hook. On any exception it reports an "error" event before rethrowing. Events are built
 * through XRayCore with the "request" name and the smotri_android_requests log params. Each
 * carries a flag holding the request description, which defaults to the URL host.
 */
package ru.pelraro.channel.xray.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import ru.pelraro.channel.xray.XRayCore

abstract class XRayInterceptor : Interceptor {

    final override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d("XRay", "request: ${describeRequest(request)}")
        try {
            val response = chain.proceed(request)
            // handleResponse runs inside the try, so an exception it throws is also reported as an
            // error and rethrown.
            handleResponse(request, response)
            return response
        } catch (e: Exception) {
            reportError(request, e)
            throw e
        }
    }

    protected abstract fun handleResponse(request: Request, response: Response)

    protected open fun describeRequest(request: Request): String {
        return request.url.host
    }

    protected open fun reportError(request: Request, e: Exception) {
        newRequestEventBuilder(request).apply {
            addFlag("error")
            send()
        }
    }

    protected open fun newEventBuilder(): XRayCore.EventBuilder {
        return XRayCore.newEvent("request").apply {
            addLogParams("smotri_android_requests", XRayCore.getGlobalParams())
        }
    }

    protected open fun newRequestEventBuilder(request: Request): XRayCore.EventBuilder {
        return newEventBuilder().apply {
            addFlag(describeRequest(request))
        }
    }

}
