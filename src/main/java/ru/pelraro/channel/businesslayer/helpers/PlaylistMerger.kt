/*
 * Rebuilds an incoming item list, replacing each item with the playlist's first item of the same
 * contentId when one exists. Order and length follow itemsToMerge, and items found only in the
 * playlist are dropped.
 */
package ru.pelraro.channel.businesslayer.helpers

import androidx.annotation.WorkerThread
import java.util.LinkedList
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem

class PlaylistMerger(private val playlist: Playlist) {

    @WorkerThread
    fun mergeWithPlaylist(itemsToMerge: List<PlaylistItem>): List<PlaylistItem> {
        val items = playlist.getItems()

        return itemsToMerge.fold(LinkedList<PlaylistItem>()) { result, item ->
            val itemWithData = items.find { it.contentId == item.contentId } ?: item

            result.add(itemWithData)

            return@fold result
        }
    }
}
