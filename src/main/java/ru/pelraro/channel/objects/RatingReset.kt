/*
 * Payload entry identifying a rated item by id, type and pixel, without a rate value.
 */
package ru.pelraro.channel.objects

import com.google.gson.annotations.SerializedName

class RatingReset(@SerializedName("id") private val id: Long,
                  @SerializedName("type") private val type: String,
                  @SerializedName("pixel") private val pixel: Pixel) : AbstractObject()
