/*
 * Carries the current playlist item together with playback progress and position.
 */
package ru.pelraro.channel.objects.video

data class CurrentVideoProgressItem(val playlistItem: PlaylistItem?, val progress: Float, val currentPosition: Long)
