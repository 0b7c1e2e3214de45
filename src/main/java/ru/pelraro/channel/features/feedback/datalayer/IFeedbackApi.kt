/*
 * Retrofit declarations for two ways to post feedback to the same support endpoint, both parsed
 * into FeedbackResponse. The custom form sends its text fields and attached files as multipart
 * parts. The plain form puts the message and email in the query string.
 */
package ru.pelraro.channel.features.feedback.datalayer

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import ru.pelraro.channel.features.feedback.datalayer.response.FeedbackResponse

interface IFeedbackApi {

    @POST("/smotri/support?need_json=1")
    @Multipart
    fun sendCustomFeedback(@Part("fb.message") message: RequestBody,
                           @Part("fb.communication_email") email: RequestBody,
                           @Part("fb.user_name") name: RequestBody,
                           @Part("fb.attachements_count") countAttachement: RequestBody,
                           @Part list: List<MultipartBody.Part>): Call<FeedbackResponse>

    @POST("/smotri/support?need_json=1")
    fun sendFeedback(@Query("fb.message") message: String,
                     @Query("fb.communication_email") email: String): Call<FeedbackResponse>
}
