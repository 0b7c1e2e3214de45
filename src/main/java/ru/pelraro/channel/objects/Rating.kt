/*
 * Immutable rating entry carrying an id, a type string, a pixel, a rate and a timestamp that
 * defaults to the current time.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

class Rating(@SerializedName("id") private val id: Long,
             @SerializedName("type") private val type: String,
             @SerializedName("pixel") private val pixel: Pixel,
             @SerializedName("rate") private val rate: Int,
             @SerializedName("timestamp") private val timestamp: Long = System.currentTimeMillis()) : AbstractObject() {

    /**
     * The constant's name supplies the type string.
     */
    enum class Types {
        video
    }
}
