/*
 * Gallery page kind for a season; it adds no fields of its own.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

class SeasonPage(title: String, elements: List<PlaylistGalleryElement>): PlaylistGalleryPage(title, elements)
