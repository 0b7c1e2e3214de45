/*
 * Body of the rate request: Gson writes the ratings as an "items" array.
 */
package ru.pelraro.channel.features.tinder.datalayer.objects

import com.google.gson.annotations.SerializedName
import ru.pelraro.channel.objects.AbstractObject

data class TinderRateRequest(
    @SerializedName("items")
    val items: List<TinderRate>,
) : AbstractObject()
