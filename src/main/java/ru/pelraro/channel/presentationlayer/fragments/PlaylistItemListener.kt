/*
 * Callback through which a caller asks for a PlaylistItem to be shown.
 */
package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.objects.video.PlaylistItem

interface PlaylistItemListener {
  fun showItem(item: PlaylistItem)
}
