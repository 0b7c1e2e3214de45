/*
 * Fetches the next page, then on the main dispatcher appends the items and notifies, or shows the
 * error; either way the playlist state is refreshed.
 */
package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelraro.channel.objects.video.PlaylistItem

internal suspend fun MediaManager.load(limit: Int) {
    val isAgeRestricted = playlist.isAgeRestricted()
    // Age-restricted playlists ignore the caller's limit, so limit 20 still requests 100.
    val pageLimit = if (isAgeRestricted) 100 else limit
    val result = fetchPage(pageLimit, isAgeRestricted)
    withContext(Dispatchers.Main) {
        if (result.isSuccess) {
            @Suppress("UNCHECKED_CAST")
            val items = result.value as List<PlaylistItem>?
            playlist.addItems(items)
            playlist.notifyChanged()
        } else {
            playlist.showError(result.error)
        }
        refreshPlaylistState()
    }
}
