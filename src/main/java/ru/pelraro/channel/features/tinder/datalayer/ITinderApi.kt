package ru.pelraro.channel.features.tinder.datalayer

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItems
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderRateRequest
import ru.pelraro.channel.objects.ApiResponse

interface ITinderApi {

    /**
     * The provider always passes the onboarding key as the type_names value.
     */
    @GET("api/v2/editorchoice")
    fun richEditorChoice(@Query("type_names") typeName: String): Call<ApiResponse<TinderItems?>>

    @POST(
        "api/v2/onboarding/video/rate"
    )
    /**
     * The response body is ignored. (Any?, not Nothing?: a Nothing argument reaches Retrofit as a
     * raw ApiResponse, whose parse fails, and the manager then sent the rate again.)
     */
    fun rate(
        @Body rateRequest: TinderRateRequest
    ): Call<ApiResponse<Any?>>
}
