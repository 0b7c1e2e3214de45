/*
 * Replaces the playlist with items fetched for the given ids, then selects and prepares the first
 * one; on failure the old items stay and the error is shown.
 */
package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MediaManager.reset(
    ids: LongArray,
    resume: Boolean,
    fromStart: Boolean,
) {
    // For example, ids [3, 7] become "3,7".
    val idList = ids.joinToString(",")
    val result = fetchPage(100, resume, idList, fromStart)
    withContext(Dispatchers.Main) {
        if (result.isSuccess) {
            playlist.clear()
            playlist.addItems(result.value)
            if (playlist.size() > 0) {
                playlist.selectPosition(0)
            }
            playlist.notifyChanged()
            prepareCurrent()
        } else {
            mediaSessionHandler.clearError()
            playlist.showError(result.error)
        }
        refreshPlaylistState()
    }
}
