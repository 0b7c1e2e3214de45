/*
 * Stands in for the OK SDK's sign-in kinds (see Odnoklassniki).
 */
package ru.ok.android.sdk.util

enum class OkAuthType { ANY, NATIVE_SSO, WEBVIEW_OAUTH }
