/*
 * Gson-mapped account record whose state enum drives three boolean checks.
 */
package ru.pelraro.channel.objects.authorization

import com.google.gson.annotations.SerializedName

import ru.pelraro.channel.objects.AbstractObject

class Account : AbstractObject() {

    @SerializedName("external_id")
    var externalId : String? = null

    /**
     * The JSON key id fills email; there is no separate id field here.
     */
    @SerializedName("id")
    var email: String? = null

    @SerializedName("avatar")
    var avatar : String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("hot")
    var hot: Boolean? = null

    @SerializedName("error")
    var error : String? = null

    @SerializedName("tmp")
    var tmp : String? = null

    /**
     * state starts as none, for which isErrorState, isSuccessState and isPendingState are all
     * false.
     */
    @SerializedName("state")
    var state : States = States.none

    val isErrorState : Boolean
    get() = state == States.error

    val isSuccessState : Boolean
    get() = state == States.success

    val isPendingState : Boolean
    get() = state == States.pending

   enum class States {
        none, error, pending, success
    }
}
