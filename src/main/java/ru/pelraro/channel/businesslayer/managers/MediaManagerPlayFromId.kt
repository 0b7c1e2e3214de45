package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MediaManager.playFromId(id: Long, andPlay: Boolean) {
    val result = handle(api.videoList(id.toString()))
    withContext(Dispatchers.Main) {
        // Failure, a null value or an empty list changes nothing.
        result.takeIf { it.isSuccess }?.value?.let { items ->
            items.firstOrNull()?.let { changeCurrent(it, andPlay) }
        }
    }
}
