/*
 * Ties a PlaylistItem to its Category, a time window and a position state. It overrides neither
 * equals nor hashCode, so it keeps whatever equality AbstractObject defines.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem

open class DetailedPlaylistItem (
        val playlistItem: PlaylistItem,
        val category: Category,
        val timePoints: VideoTimePoints,
        val positionState: Playlist.PositionState
) : AbstractObject() {

        /**
         * Secondary constructor that wraps raw start and end times into VideoTimePoints.
         */
        constructor(
                playlistItem: PlaylistItem,
                category: Category,
                startTime: Long,
                endTime: Long,
                positionState: Playlist.PositionState
        ) : this(playlistItem, category, VideoTimePoints(startTime, endTime), positionState)

        /**
         * A data class, so two time points with equal bounds compare equal.
         */
        data class VideoTimePoints(val startTime: Long, val endTime: Long)
}
