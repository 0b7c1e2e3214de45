/*
 * One rating entry: document id, integer rate and Pixel, which Gson writes under the JSON names
 * shown.
 */
package ru.pelraro.channel.features.tinder.datalayer.objects

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Pixel

data class TinderRate(
    @SerializedName("doc_id")
    val doc_id: Long,
    @SerializedName("rate")
    val rate: Int,
    @SerializedName("pixel")
    val pixel: Pixel,
) : AbstractObject()
