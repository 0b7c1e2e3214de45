package ru.pelraro.channel.businesslayer.advertise

import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.video.PlaylistItem

/**
 * Abstract ad factory.
 */
abstract class AdFactory(protected val clientContext: ClientContext) {
    /**
     * Creates advertise object for playing in player.
     */
    abstract fun create(item: PlaylistItem, point: String? = null): Advertisement

    /**
     * Returns maximal number of ads.
     */
    abstract fun getAdLimit(): Int?

    protected fun getPlaybackMode(): String {
        // Returns kids for a kid profile and watch otherwise. Nothing else affects the result.
        val isKid = clientContext.profile.isKid
        return if (isKid) "kids" else "watch"
    }
}
