/*
 * Sets up three sign-in SDKs at construction: it initializes VK, prepares the mail auth SDK and
 * creates an Odnoklassniki instance. The mail SDK object is built lazily with OAuth parameters
 * from string resources, and configureMailAuthSdk is what first touches it. handleAuthResult feeds
 * an activity result into the mail SDK, and on success dispatchAuthResult makes a second SDK call
 * whose outcome TokenCallback reports along with the first token. loadMailToken refreshes a stored
 * mail token through IAuthMailApi.
 */
package ru.pelraro.channel.businesslayer.handlers

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.auth.sdk.OAuthParams
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.OkListener
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IAuthMailApi
import ru.pelraro.channel.objects.authorization.MailToken

class AuthorizationHandler(protected val mContext: Context, private val mMailApi: IAuthMailApi) {
    private val okSdk: Odnoklassniki
    /**
     * Asks a VK method for the token's own user with two photo fields; parse takes the first
     * object of the "response" array, and the !! throws if that array is absent.
     */
    class CurrentUserRequest(token: VKAccessToken, method: String) : VKRequest<JSONObject>(method) {
        init {
            this.addParam("user_ids", token.userId)
            // One parameter holds both fields: a second "fields" would replace the first.
            this.addParam("fields", "photo_400,photo_max")
        }
        override fun parse(r: JSONObject): JSONObject {
            return r.optJSONArray("response")!!.optJSONObject(0)
        }
    }

    protected val mMail: MailRuAuthSdk by lazy {
        return@lazy createMailAuthSdk()
    }

    /**
     * mMail is lazy, so configureMailAuthSdk can use it here even though it runs before okSdk is
     * assigned.
     */
    init {
        VK.initialize(mContext)
        this.configureMailAuthSdk()
        val okAppId = mContext.getString(R.string.ok_app_id)
        val okKey = mContext.getString(R.string.ok_key)
        this.okSdk = Odnoklassniki.createInstance(mContext, okAppId, okKey)
    }

    fun onDestroy() {

    }

    /**
     * Ends the VK session on logout; the mail and OK sessions live in the app's token alone.
     */
    fun release() {
        VK.logout()
    }

    /**
     * Starts the OK SDK's asynchronous users.getCurrentUser request, reporting to callback, and
     * returns the task that call gives back.
     */
    fun getCurrentUser(token: JSONObject, callback: OkListener): AsyncTask<Void, Void, Void> {
        return this.okSdk.requestAsync("users.getCurrentUser", listener = callback)
    }

    fun getOkSession(): String {
        return this.okSdk.accessToken
    }
    /**
     * Runs CurrentUserRequest for users.get through VK.execute, so the callback receives the
     * single user object that parse extracts.
     */
    fun fetchVkUser(token: VKAccessToken, callback: VKApiCallback<in JSONObject>) {
        VK.execute(CurrentUserRequest(token, "users.get"), callback)
    }

    /**
     * Returns null unless the context holds a mail-provider token with a non-blank refresh value.
     * Otherwise it executes the refresh call in place and copies the stored refresh token onto the
     * returned MailToken, which is null if the response had no body.
     */
    fun loadMailToken(clientContext: ClientContext): MailToken? {
        val token = clientContext.token ?: return null
        if (token.provider != ClientContext.Providers.mail.name) return null
        val refreshToken = token.refresh
        if(refreshToken.isNullOrBlank()) return null
        val mailToken = IAuthMailApi.buildRefreshCall(mMailApi, clientContext).execute().body()
        mailToken?.refreshToken = refreshToken
        return mailToken
    }

    /**
     * Always calls MailRuAuthSdk.a first and returns whatever mMail.b returns. The failure branch
     * calls callback with no token, no second value and f_2.a of the Int code; the success branch
     * passes the token on to dispatchAuthResult.
     */
    fun handleAuthResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (ru.pelraro.auth.sdk.api.token.d_2?, ru.pelraro.auth.sdk.api.h.b?, String?) -> Unit): Boolean {
        MailRuAuthSdk.a(mContext)
        return mMail.b(requestCode, resultCode, data, object : ru.pelraro.auth.sdk.d_2<ru.pelraro.auth.sdk.api.token.d_2, Int> {
            override fun a(i: Int) {
                callback(null, null, ru.pelraro.auth.sdk.api.f_2.a(i))
            }

            override fun b(result: ru.pelraro.auth.sdk.api.token.d_2) {
                dispatchAuthResult(result, callback)
            }
        })
    }

    protected fun dispatchAuthResult(token: ru.pelraro.auth.sdk.api.token.d_2, callback: (ru.pelraro.auth.sdk.api.token.d_2?, ru.pelraro.auth.sdk.api.h.b?, String?) -> Unit) {
        mMail.a(token, TokenCallback(callback, token))
    }

    /**
     * Carries the token from the first step so both outcomes report it: success as (token, result,
     * null), failure as (token, null, f_2.a(code)).
     */
    protected class TokenCallback(private val callback: (ru.pelraro.auth.sdk.api.token.d_2?, ru.pelraro.auth.sdk.api.h.b?, String?) -> Unit, private val token: ru.pelraro.auth.sdk.api.token.d_2) : ru.pelraro.auth.sdk.d_2<ru.pelraro.auth.sdk.api.h.b, Int> {
        override fun a(i: Int) {
            callback(token, null, ru.pelraro.auth.sdk.api.f_2.a(i))
        }

        override fun b(result: ru.pelraro.auth.sdk.api.h.b) {
            callback(token, result, null)
        }
    }

    protected fun configureMailAuthSdk() {
        // Off the main thread, the setup is posted to the main dispatcher.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            CoroutineScope(Dispatchers.Main).launch {
                MailRuAuthSdk.a(mContext)
                mMail.d()
            }
        } else {
            MailRuAuthSdk.a(mContext)
            mMail.d()
        }
    }

    /**
     * Takes the SDK singleton and passes it OAuth parameters built from four string resources and
     * true, then hands it to the lazy delegate.
     */
    protected fun createMailAuthSdk(): MailRuAuthSdk {
        val authSdk = MailRuAuthSdk.getInstance()
        authSdk.a(OAuthParams.newInstance(
                mContext.getString(R.string.mailru_oauth_url),
                mContext.getString(R.string.mailru_oauth_redirect_url),
                mContext.getString(R.string.mailru_oauth_scope),
                mContext.getString(R.string.mailru_oauth_client_id),
                true
        ))
        return authSdk
    }

    companion object {

    }
}
