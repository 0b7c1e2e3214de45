/*
 * Base for timed schedule entries. It holds a display string, a color, start and end times in
 * epoch milliseconds, and a position state, and it works out playback progress from the current
 * clock. Equality and hashing combine all five fields with AbstractObject's own.
 */
package ru.pelraro.channel.features.schedule.objects

import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.video.Playlist

abstract class AbstractScheduleItem(
        val displayTime: String,
        val color: Int,
        private val startTime: Long,
        private val endTime: Long,
        val positionState: Playlist.PositionState
) : AbstractObject() {

    // Share of the time span already elapsed, clamped to [0, 1]
    fun getProgress(): Double {
        // endTime is converted to Double, so the division is fractional. For example, start 1000,
        // end 3000 and now 2500 give 1500 / 2000 = 0.75.
        var progress = (System.currentTimeMillis() - startTime) / (endTime.toDouble() - startTime)
        if (progress >= 1) {
            progress = 1.0
        } else if (progress <= 0) {
            progress = 0.0
        }
        return progress
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AbstractScheduleItem) return false
        // Subclasses call this first, so the equality of every schedule item includes these
        // fields.
        if (!super.equals(other)) return false

        if (displayTime != other.displayTime) return false
        if (color != other.color) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (positionState != other.positionState) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + displayTime.hashCode()
        result = 31 * result + color
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + positionState.hashCode()
        return result
    }
}
