/*
 * Stands in for the mail sign-in SDK's sign-in page (see MailRuAuthSdk): with no provider here, it
 * answers at once with a new authorization code for the OAuth server to exchange.
 */
package ru.pelraro.auth.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.UUID

class AuthActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_CODE, UUID.randomUUID().toString()))
        finish()
    }

    companion object {
        const val EXTRA_CODE = "code"
    }
}
