/*
 * Pairs a playlist video with its gallery pages. isEmpty is true when the video is missing or
 * there are no pages.
 */
package ru.pelraro.channel.features.playlist_gallery.datalayer.objects

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.video.PlaylistItem

data class PlaylistGalleryData(
    val video: PlaylistItem?,
    val pages: List<PlaylistGalleryPage>?
): AbstractObject() {

    val isEmpty: Boolean
        get() = video == null || pages.isNullOrEmpty()

}
