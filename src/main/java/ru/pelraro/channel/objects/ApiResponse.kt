/*
 * Generic response wrapper whose status defaults to 0, so isSuccessful stays false until a status
 * from 200 through 299 is set.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

class ApiResponse<T> {
    @SerializedName("status") private var status = 0
    @SerializedName("body") private var body: T? = null

    fun setStatus(status: Int) {
        this.status = status
    }

    fun isSuccessful() = status in 200..299

    fun getBody(): T? {
        return body
    }

    fun setBody(body: T?) {
        this.body = body
    }
}
