/*
 * Gson-mapped hot flag, also readable under the alias hot_user.
 */
package ru.pelraro.channel.objects.authorization

import com.google.gson.annotations.SerializedName

data class HotFlag(
        @SerializedName("hot")
        val hot : Boolean
) {
    val hot_user: Boolean get() = hot
}
