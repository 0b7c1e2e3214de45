/*
 * Wraps a playlist item with a current flag and a start time for an on-air schedule. Equality and
 * hash depend on the wrapped item alone, so entries for the same item at different times are
 * equal.
 */
package ru.pelraro.channel.objects.video

import java.util.Calendar

import ru.pelraro.channel.objects.AbstractObject

class OnAirItem(
    val item: PlaylistItem,
    private val current: Boolean,
    private val startTimeInMillis: Long
) : AbstractObject() {
    constructor(item: PlaylistItem, startTimeInMillis: Long = 0) : this(item, false, startTimeInMillis)

    fun getItemDuration(): Long {
        return item.metadata.duration
    }

    /**
     * Gives the start as local-time HH:mm, e.g. 09:05. A start of zero or less, which is the
     * secondary constructor's default, gives null.
     */
    fun formatStartTime(): String? {
        if (startTimeInMillis > 0){
            val calendar = Calendar.getInstance().apply { timeInMillis = startTimeInMillis }

            return String.format("%02d:%02d", calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other){
            return true
        }

        if (other !is OnAirItem){
            return false
        }

        return item == other.item
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }
}
