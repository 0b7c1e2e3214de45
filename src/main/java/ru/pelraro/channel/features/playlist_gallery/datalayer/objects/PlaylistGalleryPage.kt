/*
 * Base for every gallery page kind: a title plus its list of elements.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

import ru.pelraro.channel.objects.AbstractObject

abstract class PlaylistGalleryPage(val title: String, val elements: List<PlaylistGalleryElement>): AbstractObject()
