/*
 * Timed schedule entry for one video. It carries a DetailedPlaylistItem alongside the fields from
 * AbstractScheduleItem, and extends the parent's equality and hash with it.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.video.Playlist

class ScheduleItem(
        displayTime: String,
        color: Int,
        startTime: Long,
        endTime: Long,
        positionState: Playlist.PositionState,
        val detailedPlaylistItem: DetailedPlaylistItem
): AbstractScheduleItem(displayTime, color, startTime, endTime, positionState) {

        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ScheduleItem) return false
                // The parent check covers the label, color, times and position state before the
                // wrapped item is compared.
                if (!super.equals(other)) return false

                // DetailedPlaylistItem declares no equals of its own, so this comparison uses its
                // inherited equality.
                if (detailedPlaylistItem != other.detailedPlaylistItem) return false

                return true
        }

        override fun hashCode(): Int {
                var result = super.hashCode()
                result = 31 * result + detailedPlaylistItem.hashCode()
                return result
        }
}
