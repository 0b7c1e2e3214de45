/*
 * Gallery page kind for related videos; it adds no fields of its own.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

class RelatedPage(title: String, elements: List<PlaylistGalleryElement>): PlaylistGalleryPage(title, elements)
