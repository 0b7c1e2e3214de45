/*
 * Describes one Android Auto playlist entry: title, numeric media id and optional icon.
 */
package ru.pelraro.channel.objects.androidauto

import android.net.Uri

data class AndroidAutoPlaylist(
     val title: String,
     val mediaId: Int,
     val icon: Uri?)
