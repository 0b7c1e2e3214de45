/*
 * Gallery page kind for a show; it adds no fields of its own.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

class ShowPage(title: String, elements: List<PlaylistGalleryElement>): PlaylistGalleryPage(title, elements)
