/*
 * Gson-mapped reply that counts as success only when its status equals "ok".
 */
package ru.pelraro.channel.features.feedback.datalayer.response

import com.google.gson.annotations.SerializedName

class FeedbackResponse {

    @SerializedName("status")
    private var status: String? = null

    fun isSuccessful(): Boolean {
        return "ok" == status
    }
}
