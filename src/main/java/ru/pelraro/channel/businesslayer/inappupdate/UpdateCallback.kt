package ru.pelraro.channel.businesslayer.inappupdate

/**
 * Receives results for a single startUpdate call. PlayUpdateHandler drops it in onStop and reset.
 */
interface UpdateCallback {
    fun onUpdateStarted()
    fun onUpdateNotAvailable()
}
