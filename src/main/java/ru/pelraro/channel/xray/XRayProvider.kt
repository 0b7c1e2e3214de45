/*
 * Uses a ContentProvider only as a startup hook: the final onCreate runs the subclass's initialize
 * and logs the outcome under the given tag.
 */
package ru.pelraro.channel.xray

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log

abstract class XRayProvider(private val tag: String) : ContentProvider() {

    /**
     * Any Throwable from initialize is caught, so a failed setup returns false instead of crashing
     * the process.
     */
    final override fun onCreate(): Boolean {
        return try {
            initialize()
            Log.d(tag, "Initialization success!")
            true
        } catch (t: Throwable) {
            Log.d(tag, "Initialization failed: ${t.message}!")
            false
        }
    }

    /**
     * No data is served; every query and change is a no-op that returns 0 or null.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    protected abstract fun initialize()
}
