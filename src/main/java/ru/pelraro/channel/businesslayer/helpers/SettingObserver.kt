/*
 * A ContentObserver on one settings URI whose onChange runs on the main looper; subclasses supply
 * onChange. setEnabled(true) registers it, including descendant URIs, and false unregisters it.
 * The string constructor resolves a Settings.System name to its URI.
 */
package ru.pelraro.channel.businesslayer.helpers

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

abstract class SettingObserver(context: Context, private val settingUri: Uri) :
    ContentObserver(Handler(Looper.getMainLooper())), Enableable {

    constructor(context: Context, settingName: String) : this(
        context,
        Settings.System.getUriFor(settingName)
    )

    private val contentResolver: ContentResolver = context.contentResolver

    override fun setEnabled(enabled: Boolean) {
        when (enabled) {
            true -> contentResolver.registerContentObserver(settingUri, true, this)
            false -> if (!enabled) contentResolver.unregisterContentObserver(this)
        }
    }
}
