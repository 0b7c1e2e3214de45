/*
 * Builds Branch short links for a video or a channel and passes the outcome to the caller's
 * lambda. Each share method fills LinkProperties with a desktop URL and a deeplink path, and fills
 * a BranchUniversalObject with an identifier, title, description and image. It then asks Branch to
 * generate a short URL. A ShareResultCallback holds a Result pre-filled with the subject, writes
 * Branch's url and error into it, and invokes the lambda. showToast and shareResult then take that
 * Result: the first shows its error or a fallback message, the second opens a text/plain share
 * chooser.
 */
package ru.pelraro.channel.features.share.branch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import ru.pelraro.channel.features.share.R
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.flatTags

class ShareFactory(private val context: Context) {
    companion object {
        private const val TITLE = "ShareFactory"
    }

    /**
     * Both values come from resources once and are reused in every desktop URL.
     */
    private val viewMode = context.getString(R.string.share_view_mode)
    private val host = context.getString(R.string.share_host)

    fun shareVideo(video: PlaylistItem, callback: (Result) -> Unit) {
        val shareProperties = LinkProperties()
        // For example, contentId "42" gives "<host>/watch/42?viewMode=<viewMode>".
        shareProperties.addControlParameter("\$desktop_url",
                String.format("%s/watch/%s?viewMode=%s", host, video.contentId, viewMode))
        // DeferredDeeplinkHandler reads this same key back when the link is opened.
        shareProperties.addControlParameter("\$deeplink_path", Deeplink.factory.watchPath(video.contentId))

        val universalObject = BranchUniversalObject()
        universalObject.setCanonicalIdentifier(String.format("watch/%s", video.contentId))
        universalObject.setTitle(video.getCachedTitle())

        val description = video.content.description
        // Description and image are set only when they are non-blank, so Branch never receives
        // empty values for them.
        when {
            description.isNotBlank() -> universalObject.setContentDescription(description)
        }

        val image = video.posterOrPreview?.getLargestUrl()
        when {
            !image.isNullOrBlank() -> universalObject.setContentImageUrl(image)
        }

        universalObject.generateShortUrl(context, shareProperties, ShareResultCallback(context,
                Result(subject = video.getCachedTitle(),
                        url = null,
                        error = null),
                callback))
    }

    fun shareChannel(channel: Channel, callback: (Result) -> Unit) {
        val shareProperties = LinkProperties()

        // When flatTags returns null, it is replaced with an empty string, so the URL still
        // carries an empty tags parameter.
        shareProperties.addControlParameter("\$desktop_url",
                String.format("%s/?channelId=%s&tags=%s&viewMode=%s", host,
                        channel.id, channel.flatTags() ?: "", viewMode))
        shareProperties.addControlParameter("\$deeplink_path", Deeplink.factory.channelPath(channel.id))

        val universalObject = BranchUniversalObject()
        universalObject.setCanonicalIdentifier(String.format("?channelId=%s", channel.id))
        universalObject.setTitle(channel.name)
        universalObject.setContentDescription(channel.description)

        val image = channel.logo
        when {
            image.isNotBlank() -> universalObject.setContentImageUrl(image)
        }

        universalObject.generateShortUrl(context, shareProperties, ShareResultCallback(context,
                Result(subject = channel.name,
                        url = null,
                        error = null),
                callback))
    }

    fun showToast(result: Result, messageRes: Int) {
        val error = result.error
        // A non-empty error message takes priority; a null or empty error falls back to the given
        // string resource.
        if (error == null || error.isEmpty()) {
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
    }

    fun shareResult(result: Result, activity: Activity) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, result.subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, result.url)

        // If no app can handle the intent, the method logs and returns without showing anything.
        if (shareIntent.resolveActivity(activity.packageManager) == null) {
            RemoteLogHolder.logDebug(TITLE, "List of share resolvers is EMPTY")
            return
        }

        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.title_share_chooser)))
    }

    /**
     * url and error are var because the Branch callback fills them in after the Result is created.
     */
    data class Result(val subject: String? = null,
                      var url: String? = null,
                      var error: String? = null) {
        /**
         * A Result counts as a failure on any error or a missing url. For example, url "" with
         * error null is still a failure.
         */
        val isFailure: Boolean
            get() = error != null || url.isNullOrEmpty()
    }

    /**
     * The callback changes the Result it was given instead of making a new one, so each instance
     * serves one link request.
     */
    class ShareResultCallback(context: Context, private val result: Result, private val callback: (Result) -> Unit) : Branch.BranchLinkCreateListener {
        override fun onLinkCreate(url: String?, error: BranchError?) {
            result.url = url
            result.error = error?.message
            callback(result)
        }
    }
}
