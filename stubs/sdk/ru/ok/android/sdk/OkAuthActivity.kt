/*
 * Stands in for the OK SDK's sign-in page (see Odnoklassniki): it answers at once with a session.
 */
package ru.ok.android.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.UUID

class OkAuthActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_TOKEN, UUID.randomUUID().toString()))
        finish()
    }

    companion object {
        const val EXTRA_TOKEN = "access_token"
    }
}
