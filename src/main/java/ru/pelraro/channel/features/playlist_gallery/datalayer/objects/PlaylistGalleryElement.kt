/*
 * One gallery entry: a video id, defaulting to 0, and an optional episode number.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

import ru.pelraro.channel.objects.AbstractObject

data class PlaylistGalleryElement(val videoId: Long = 0, val episodeNumber: Int? = null): AbstractObject()
