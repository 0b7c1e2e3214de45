package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MediaManager.playFromId(id: Long, andPlay: Boolean) {
    val result = handle(api.videoList(id.toString()))
    withContext(Dispatchers.Main) {
        // Failure or a null value changes nothing; an empty list makes first() throw.
        result.takeIf { it.isSuccess }?.value?.let { items ->
            changeCurrent(items.first(), andPlay)
        }
    }
}
