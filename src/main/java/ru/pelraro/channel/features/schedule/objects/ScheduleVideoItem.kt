/*
 * Video row in a category schedule. time and displayTime can be changed and default to 0 and null.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.video.PlaylistItem

class ScheduleVideoItem(
    category: Category,
    val video: PlaylistItem,

    val isLead: Boolean = false,
    var time: Long = 0,
    var displayTime: String? = null
): BaseScheduleItem(category) {

    /**
     * displayTime is left out, so items that differ only in their label compare equal. There is no
     * identity shortcut, and a non-ScheduleVideoItem is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ScheduleVideoItem) {
            return isLead == other.isLead &&
                    time == other.time && category == other.category && video == other.video
        }
        return false
    }

    /**
     * Hashes only video. equals also compares video, so equal items still share a hash.
     */
    override fun hashCode(): Int {
        return video.hashCode()
    }
}
