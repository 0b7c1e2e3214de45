/*
 * Stands in for the OK sign-in SDK (not served by any registry): sign-in is not rebuilt here.
 * requestAuthorization opens OkAuthActivity, which answers at once with a session from OK's server
 * (the string setting "ok_api_host": the stub server's /ok/ here); requestAsync asks that server's
 * API method (users.getCurrentUser) with the session.
 */
package ru.ok.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import ru.ok.android.sdk.util.OkAuthType

/**
 * Signs in by starting OkAuthActivity for a result, keeps the token that onAuthActivityResult
 * receives, and sends it with requestAsync, which calls the server's fb.do method in the
 * background and reports to the listener afterwards. createInstance must come before of.
 */
class Odnoklassniki private constructor(private val context: Context, val appId: String, private val appKey: String) {
    /** The session token of the last sign-in, empty before one. */
    var accessToken: String = ""
        private set

    /**
     * This stub ignores redirectUri, authType and scopes, while the OK SDK passes them on to its
     * sign-in.
     */
    fun requestAuthorization(activity: Activity, redirectUri: String, authType: OkAuthType, vararg scopes: String) {
        activity.startActivityForResult(Intent(activity, OkAuthActivity::class.java), REQUEST_CODE)
    }

    fun isActivityRequestOAuth(requestCode: Int) = requestCode == REQUEST_CODE

    fun onAuthActivityResult(requestCode: Int, resultCode: Int, data: Intent?, listener: OkListener): Boolean {
        if (!isActivityRequestOAuth(requestCode)) return false
        val token = data?.getStringExtra(OkAuthActivity.EXTRA_TOKEN)
        if (resultCode != Activity.RESULT_OK || token == null) {
            listener.onCancel("cancelled")
        } else {
            accessToken = token
            listener.onSuccess(JSONObject().put("access_token", token))
        }
        return true
    }

    @Suppress("DEPRECATION")
    fun requestAsync(method: String, listener: OkListener): AsyncTask<Void, Void, Void> =
        object : AsyncTask<Void, Void, Void>() {
            private var answer: Any? = null

            override fun doInBackground(vararg params: Void?): Void? {
                if (accessToken.isEmpty()) return null
                val url = Uri.parse(host(context)).buildUpon().appendPath("fb.do").appendQueryParameter("method", method)
                    .appendQueryParameter("application_key", appKey).appendQueryParameter("access_token", accessToken).build()
                answer = try {
                    val connection = URL(url.toString()).openConnection() as HttpURLConnection
                    try {
                        val ok = connection.responseCode == 200
                        val json = JSONObject((if (ok) connection.inputStream else connection.errorStream).bufferedReader().readText())
                        if (ok) json else json.optString("error_msg")
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    e.toString()
                }
                return null
            }

            override fun onPostExecute(result: Void?) {
                when (val answer = answer) {
                    null -> listener.onError("not signed in")
                    is JSONObject -> listener.onSuccess(answer)
                    else -> listener.onError(answer.toString())
                }
            }
        }.execute()

    companion object {
        const val REQUEST_CODE = 0x4f4b
        private var instance: Odnoklassniki? = null

        @JvmStatic
        fun createInstance(context: Context, appId: String, appKey: String) =
            Odnoklassniki(context.applicationContext, appId, appKey).also { instance = it }

        /** OK's server, from the app's settings. */
        internal fun host(context: Context): String =
            context.getString(context.resources.getIdentifier("ok_api_host", "string", context.packageName))

        @JvmStatic
        fun of(context: Context) = instance ?: throw IllegalStateException("Odnoklassniki.createInstance was not called")
    }
}
