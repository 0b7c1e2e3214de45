/*
 * Declares Retrofit form-encoded POST calls to /token and /userinfo, with each body built from a
 * field map. token and userinfo return Deferred results for coroutine callers, which needs a
 * matching call adapter. tokenCall returns a plain Call, which buildRefreshCall uses to assemble a
 * refresh-token grant from the ClientContext.
 */
package ru.pelraro.channel.datalayer

import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import ru.pelraro.channel.objects.authorization.MailToken

interface IAuthMailApi {

    @POST("/token")
    @FormUrlEncoded
    fun token(@FieldMap params: Map<String, String>): Deferred<Response<MailToken>>

    @POST("/token")
    @FormUrlEncoded
    fun tokenCall(@FieldMap params: Map<String, String>): Call<MailToken>

    @POST("/userinfo")
    @FormUrlEncoded
    fun userinfo(@FieldMap params: Map<String, String>): Deferred<Response<Any>>

    companion object {
        fun buildRefreshCall(api: IAuthMailApi, clientContext: ClientContext): Call<MailToken> = api.tokenCall(
            HashMap<String, String>().also {
                // The !! throws NullPointerException when there is no token or it has no refresh
                // value, so callers must check both first.
                it["refresh_token"] = clientContext.token?.refresh!!
                it["grant_type"] = "refresh_token"
                it["client_id"] = clientContext.source.auth.mailClientId
            }
        )
    }
}
