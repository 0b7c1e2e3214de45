/*
 * Gallery page kind for music; it adds nothing to title and elements.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

class MusicPage(title: String, elements: List<PlaylistGalleryElement>): PlaylistGalleryPage(title, elements)
