/*
 * Builds a fixed list of four AndroidAutoPlaylist entries, each pairing a localized title with a
 * number and a URI for its drawable.
 */
package ru.pelraro.channel.businesslayer.providers

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.objects.androidauto.AndroidAutoPlaylist

class AndroidAutoProvider(val context: Context) {
    fun androidAutoPlaylists(): List<AndroidAutoPlaylist> {
        val playlists = ArrayList<AndroidAutoPlaylist>()
        val getUri = { img: Int -> Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.resources.getResourcePackageName(img))
                .appendPath(context.resources.getResourceTypeName(img))
                .appendPath(context.resources.getResourceEntryName(img))
                .build()
        }
        // A new list is built on every call, in this order.
        playlists.add(AndroidAutoPlaylist(context.getString(R.string.title_auto_music), 54, getUri(R.drawable.ic_auto_music)))
        playlists.add(AndroidAutoPlaylist(context.getString(R.string.title_auto_news), 55, getUri(R.drawable.ic_auto_news)))
        playlists.add(AndroidAutoPlaylist(context.getString(R.string.title_auto_show), 51, getUri(R.drawable.ic_auto_show)))
        playlists.add(AndroidAutoPlaylist(context.getString(R.string.title_auto_trailers), 36, getUri(R.drawable.ic_auto_trailers)))
        return playlists
    }
}
