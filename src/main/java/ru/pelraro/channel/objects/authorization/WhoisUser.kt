package ru.pelraro.channel.objects.authorization

import com.google.gson.annotations.SerializedName

/**
 * Only the hot flag is read from this response.
 */
data class WhoisUser(
        @SerializedName("hot")
        val hot : Boolean
)
