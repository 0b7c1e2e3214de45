/*
 * Stands in for the OK sign-in SDK (not served by any registry): sign-in is not rebuilt here.
 * requestAuthorization opens OkAuthActivity, which answers at once with a session token;
 * requestAsync answers "users.getCurrentUser" with the user of that session.
 */
package ru.ok.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import org.json.JSONObject
import ru.ok.android.sdk.util.OkAuthType

class Odnoklassniki private constructor(val appId: String) {
    /** The session token of the last sign-in, empty before one. */
    var accessToken: String = ""
        private set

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
            override fun doInBackground(vararg params: Void?): Void? = null

            override fun onPostExecute(result: Void?) {
                when {
                    accessToken.isEmpty() -> listener.onError("not signed in")
                    method == "users.getCurrentUser" ->
                        listener.onSuccess(JSONObject().put("uid", accessToken.hashCode().toString()).put("name", "OK $appId").put("pic_3", ""))
                    else -> listener.onError("unknown method $method")
                }
            }
        }.execute()

    companion object {
        const val REQUEST_CODE = 0x4f4b
        private var instance: Odnoklassniki? = null

        @JvmStatic
        fun createInstance(context: Context, appId: String, appKey: String) =
            Odnoklassniki(appId).also { instance = it }

        @JvmStatic
        fun of(context: Context) = instance ?: throw IllegalStateException("Odnoklassniki.createInstance was not called")
    }
}
