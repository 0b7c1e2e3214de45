package androidx.media

import android.support.v4.media.MediaBrowserCompat

/** Keeps what a MediaBrowserServiceCompat sends to a browser (Result's constructor is package-private). */
class BrowseResult : MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>("test") {
    var items: List<MediaBrowserCompat.MediaItem>? = null

    override fun onResultSent(result: List<MediaBrowserCompat.MediaItem>?) {
        items = result
    }
}
