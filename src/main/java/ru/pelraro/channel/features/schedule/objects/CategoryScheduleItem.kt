/*
 * Schedule entry for a whole category block. It adds a title, positions within the group, and the
 * detailed playlist items it spans to the timed fields from AbstractScheduleItem. equals extends
 * the parent check with these three fields, and hashCode mixes the same ones, so equal items share
 * a hash.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.video.Playlist

class CategoryScheduleItem(
        val title: String,
        displayTime: String,
        color: Int,
        startTime: Long,
        endTime: Long,
        positionState: Playlist.PositionState,
        val positionsInGroup: List<Int>,
        val playlistItems: List<DetailedPlaylistItem>
) : AbstractScheduleItem(displayTime, color, startTime, endTime, positionState) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryScheduleItem) return false
        if (!super.equals(other)) return false

        if (title != other.title) return false
        // List equality is element by element and depends on order, so the same positions in a
        // different order make two items unequal.
        if (positionsInGroup != other.positionsInGroup) return false
        if (playlistItems != other.playlistItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + positionsInGroup.hashCode()
        result = 31 * result + playlistItems.hashCode()
        return result
    }
}
