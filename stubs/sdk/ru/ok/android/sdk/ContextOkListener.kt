/*
 * Stands in for the OK SDK's lambda listener (see Odnoklassniki): each result goes to its callback
 * with the context it was made with.
 */
package ru.ok.android.sdk

import android.content.Context
import org.json.JSONObject

class ContextOkListener(
    private val context: Context,
    private val onSuccess: (Context, JSONObject) -> Unit,
    private val onCancel: (Context, String?) -> Unit,
    private val onError: (Context, String?) -> Unit
) : OkListener {
    override fun onSuccess(json: JSONObject) = onSuccess(context, json)
    override fun onError(error: String?) = onError(context, error)
    override fun onCancel(error: String?) = onCancel(context, error)
}
