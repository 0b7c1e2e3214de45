/*
 * Stands in for the Retrofit coroutine call adapter (retrofit2-kotlin-coroutines-adapter, not served
 * by any registry here): lets a Retrofit method return Deferred<T> or Deferred<Response<T>>. The call
 * is enqueued at once; cancelling the Deferred cancels the call.
 */
package com.jakewharton.retrofit2.adapter.kotlin.coroutines

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class CoroutineCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Deferred::class.java) return null
        // A Deferred without a type argument fails here with IllegalArgumentException from
        // require, where the published adapter throws IllegalStateException.
        require(returnType is ParameterizedType) { "Deferred return type must be parameterized as Deferred<Foo>" }
        val inner = getParameterUpperBound(0, returnType)
        return if (getRawType(inner) == Response::class.java) {
            require(inner is ParameterizedType) { "Response must be parameterized as Response<Foo>" }
            DeferredAdapter<Any>(getParameterUpperBound(0, inner), wholeResponse = true)
        } else {
            DeferredAdapter<Any>(inner, wholeResponse = false)
        }
    }

    private class DeferredAdapter<T>(private val type: Type, private val wholeResponse: Boolean) : CallAdapter<T, Deferred<Any?>> {
        override fun responseType() = type

        override fun adapt(call: Call<T>): Deferred<Any?> {
            val deferred = CompletableDeferred<Any?>()
            deferred.invokeOnCompletion { if (deferred.isCancelled) call.cancel() }
            call.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    when {
                        wholeResponse -> deferred.complete(response)
                        response.isSuccessful -> deferred.complete(response.body())
                        else -> deferred.completeExceptionally(HttpException(response))
                    }
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.completeExceptionally(t)
                }
            })
            return deferred
        }
    }
}
