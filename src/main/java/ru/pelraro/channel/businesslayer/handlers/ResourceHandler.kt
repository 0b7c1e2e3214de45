package ru.pelraro.channel.businesslayer.handlers

import android.content.Context

/**
 * Looks resources up by name in the app's package; 0 when there is none.
 */
class ResourceHandler(private val context: Context) : ViewFinder {
    override fun findViewId(name: String) = context.resources.getIdentifier(name, "id", context.packageName)
}
