/*
 * Stands in for the OK SDK's sign-in page (see Odnoklassniki): it answers at once with a session
 * that OK's server gives for the app, or cancelled when the server gives none.
 */
package ru.ok.android.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class OkAuthActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = Odnoklassniki.host(this).trimEnd('/') + "/oauth/authorize"
        val form = "client_id=${Odnoklassniki.of(this).appId}&response_type=token"
        Thread {
            val session = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.outputStream.use { it.write(form.toByteArray()) }
                    if (connection.responseCode != 200) null
                    else JSONObject(connection.inputStream.bufferedReader().readText()).getString("access_token")
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                if (session == null) setResult(RESULT_CANCELED) else setResult(RESULT_OK, Intent().putExtra(EXTRA_TOKEN, session))
                finish()
            }
        }.start()
    }

    companion object {
        const val EXTRA_TOKEN = "access_token"
    }
}
