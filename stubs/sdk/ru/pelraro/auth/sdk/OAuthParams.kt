/*
 * Stands in for the mail sign-in SDK's OAuth client settings (see MailRuAuthSdk).
 */
package ru.pelraro.auth.sdk

class OAuthParams private constructor(val url: String, val redirectUrl: String, val scope: String,
                                      val clientId: String, val codeChallenge: Boolean) {
    companion object {
        @JvmStatic
        fun newInstance(url: String, redirectUrl: String, scope: String, clientId: String, codeChallenge: Boolean) =
            OAuthParams(url, redirectUrl, scope, clientId, codeChallenge)
    }
}
