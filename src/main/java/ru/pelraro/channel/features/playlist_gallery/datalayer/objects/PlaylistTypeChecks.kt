package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

import ru.pelraro.channel.objects.video.PlaylistItem

object PlaylistTypeChecks {
    /**
     * Matched by exact, case-sensitive string equality with each related video's type.
     */
    private val allowedVideoTypes = setOf("trailer", "movie")

    // True for episodes, or when any related video has one of the allowed types
    @JvmStatic
    @JvmName("isTrailerOrMovie")
    fun PlaylistItem?.isTrailerOrMovie(): Boolean =
        when {
            // A null receiver is allowed and yields false.
            this == null -> false
            this.isEpisode -> true
            else -> content.relatedVideos.any { allowedVideoTypes.contains(it.type) }
        }
}

/**
 * The provider's name for the check, read as a property.
 */
val PlaylistItem?.isTrailerOrMovie: Boolean
    get() = with(PlaylistTypeChecks) { this@isTrailerOrMovie.isTrailerOrMovie() }

/**
 * The video screen's name for the check: the gallery shows for what it holds pages for.
 */
fun isPlaylistGalleryAllowed(item: PlaylistItem?): Boolean = item.isTrailerOrMovie
