/*
 * Stands in for the OK SDK's result listener (see Odnoklassniki).
 */
package ru.ok.android.sdk

import org.json.JSONObject

interface OkListener {
    fun onSuccess(json: JSONObject)
    fun onError(error: String?)
    fun onCancel(error: String?)
}
