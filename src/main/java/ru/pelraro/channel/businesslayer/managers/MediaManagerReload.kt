/*
 * Rebuilds the playlist from a fresh 100-item page, keeping the given items at the front and
 * reselecting the last kept one.
 */
package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelraro.channel.objects.video.PlaylistItem

private const val RELOAD_PAGE_LIMIT = 100

internal suspend fun MediaManager.reloadPreserving(preserve: List<PlaylistItem>) {
    val result = fetchPage(limit = RELOAD_PAGE_LIMIT, firstLoad = true)
    withContext(Dispatchers.Main) {
        playlist.clear()
        playlist.addItems(preserve)
        // This is -1 when preserve is empty.
        val lastIndex = preserve.size - 1
        if (result.isSuccess) {
            // Fresh items are appended after the preserved ones, without duplicates
            val newItems = result.value!!.toMutableList()
            // Fresh items equal to any item already in the list are dropped, so preserved items
            // are not repeated.
            newItems.removeAll(playlist.items())
            playlist.addItems(newItems)
            playlist.notifyChanged()
        } else {
            playlist.showError(result.error)
        }
        // With preserve empty, lastIndex is -1, so selection falls back to 0.
        if (playlist.size() > 0 && lastIndex >= 0) {
            playlist.selectPosition(lastIndex)
        } else {
            playlist.selectPosition(0)
        }
        refreshPlaylistState()
    }
}
