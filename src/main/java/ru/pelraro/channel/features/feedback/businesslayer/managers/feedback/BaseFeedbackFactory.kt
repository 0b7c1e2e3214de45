/*
 * Gives the feedback manager localized message texts and a device info block. info builds a new
 * string on each read from build constants, the app version and the client context identifiers.
 * The version is read from the package manager once, lazily, and then cached. settings is empty
 * here, and the class is open so subclasses can change it.
 */
package ru.pelraro.channel.features.feedback.businesslayer.managers.feedback

import android.content.Context
import android.os.Build
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.features.feedback.FeedbackStrings
import ru.pelraro.channel.features.feedback.businesslayer.managers.FeedbackManager
import ru.pelraro.channel.logger.RemoteLogHolder

internal open class BaseFeedbackFactory(private val context: Context, private val clientContext: ClientContext) : FeedbackManager.FeedbackFactory {

    /**
     * Holds the versionName, which may be null, and the version code as text. It is null when the
     * package lookup failed, and addLine then prints the text null.
     */
    val version: Pair<String?, String>? by lazy { readAppVersion() }

    override fun getSettingsFor(text: String): String {
        return context.getString(FeedbackStrings.caption_feedback_review_pattern, text)
    }

    override fun getInfoFor(text: String): String {
        return context.getString(FeedbackStrings.caption_feedback_feedback_pattern, text)
    }

    override val info: String get() {
        return buildString {

            // Every addLine puts a newline in front, so the result starts with a line break, as in
            // "\nDevice: <maker> (<model>)\nOS: ...".
            addLine("Device", String.format("%s (%s)", Build.MANUFACTURER, Build.MODEL))
            addLine("OS", String.format("Android %s (%s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT))
            addLine("App Version", version?.first)
            addLine("Version Code", version?.second)
            addLine("GAID", clientContext.gaid)
            addLine("Device ID", clientContext.deviceId)
        }
    }

    override val settings: String get() {
        return ""
    }

    protected fun readAppVersion(): Pair<String?, String>? {

        try {

            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val name = packageInfo.versionName
            // longVersionCode exists only from API 28 (P). Older systems use the deprecated int
            // versionCode.
            val code: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }
            return Pair(name, code)
        } catch (e: Exception) {
            // A failure is logged and falls through to return null instead of throwing.
            RemoteLogHolder.log(TAG, e)
        }

        return null
    }

    fun StringBuilder.addLine(key: String, value: Any?): StringBuilder {
        append('\n')
        append(String.format("%s: %s", key, value))
        return this
    }

    companion object {
        private const val TAG = "PREFS_FEEDBACK"
    }
}
