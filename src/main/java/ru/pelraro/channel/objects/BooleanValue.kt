/*
 * One rating entry; type holds an enum constant's name, so it serializes as the text video or
 * tvchannel.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

class BooleanValue(
        @SerializedName("id")
        private val id: Long,
        @SerializedName("type")
        private val type: String,
        @SerializedName("pixel")
        private val pixel: Pixel
) : AbstractObject() {

    enum class Types {
        video, tvchannel
    }
}
