/*
 * Stands in for the mail sign-in SDK (not served by any registry): the app starts the sign-in,
 * hands the activity result back, and asks for the user's info. Here the sign-in page is
 * AuthActivity, which answers with an authorization code at once; the code and the user info go
 * through the OAuth server at the OAuthParams url (the stub server in runs and tests).
 */
package ru.pelraro.auth.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import ru.pelraro.auth.sdk.api.f_2
import ru.pelraro.auth.sdk.api.h.b
import ru.pelraro.auth.sdk.api.token.d_2 as Token

class MailRuAuthSdk private constructor() {
    private var params: OAuthParams? = null
    private var client: OkHttpClient? = null
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /** Sets the OAuth client that the sign-in is for. */
    fun a(params: OAuthParams) {
        this.params = params
    }

    /** Prepares the HTTP client of the code exchange and user-info requests. */
    fun d() {
        if (client == null) client = OkHttpClient()
    }

    /** Opens the sign-in page; its answer comes back to the activity's onActivityResult. */
    fun a(activity: Activity) {
        activity.startActivityForResult(Intent(activity, AuthActivity::class.java), REQUEST_CODE)
    }

    /**
     * Takes the sign-in page's answer: false for another request code; else the code is exchanged
     * for tokens and the callback gets them, or an error code.
     */
    fun b(requestCode: Int, resultCode: Int, data: Intent?, callback: d_2<Token, Int>): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val code = data?.getStringExtra(AuthActivity.EXTRA_CODE)
        if (resultCode != Activity.RESULT_OK || code == null) {
            callback.a(if (resultCode == Activity.RESULT_CANCELED) f_2.CANCELLED else f_2.FAILED)
            return true
        }
        val oauth = params ?: throw IllegalStateException("OAuthParams are not set")
        post("token", FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
            .add("client_id", oauth.clientId).add("redirect_uri", oauth.redirectUrl).build(), callback) {
            Token(it.getString("access_token"), it.optString("refresh_token"), it.optLong("expires_in"))
        }
        return true
    }

    /** Asks for the signed-in user's info with the access token. */
    fun a(token: Token, callback: d_2<b, Int>) {
        post("userinfo", FormBody.Builder().add("access_token", token.a()).build(), callback) {
            b(it.optString("image"), it.optString("email"), it.optString("id"), it.optString("name"))
        }
    }

    private fun <R> post(path: String, body: FormBody, callback: d_2<R, Int>, parse: (JSONObject) -> R) {
        val url = params!!.url.trimEnd('/') + "/" + path
        executor.execute {
            val result = try {
                (client ?: OkHttpClient()).newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                    if (response.isSuccessful) parse(JSONObject(response.body!!.string())) else f_2.FAILED
                }
            } catch (e: Exception) {
                f_2.NETWORK
            }
            @Suppress("UNCHECKED_CAST")
            main.post { if (result is Int) callback.a(result) else callback.b(result as R) }
        }
    }

    companion object {
        /** The request code of the sign-in page. */
        const val REQUEST_CODE = 0x4d52
        private val instance = MailRuAuthSdk()
        private var appContext: Context? = null

        @JvmStatic
        fun getInstance() = instance

        /** Initializes the SDK with the application's context. */
        @JvmStatic
        fun a(context: Context) {
            appContext = context.applicationContext
        }
    }
}
