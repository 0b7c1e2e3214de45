/*
 * Holds a markup span's offset and the ranges of its opening and closing tags, and records which
 * of them a position falls in.
 */
package ru.pelraro.channel.objects

class MarkupRange(
        val offset: Long,
        val openingRange: LongRange?,
        val closingRange: LongRange?
) {
    var type: MarkupType? = null
        private set

    fun isInRange(pos: Long)= this.openingRange?.contains(pos) == true || this.closingRange?.contains(pos) == true

    fun updateType(pos: Long) {
        // Any position outside openingRange, even one in neither range, sets ENDING, so check
        // isInRange first.
        type = if (true == openingRange?.contains(pos)) MarkupType.OPENING
        else  MarkupType.ENDING
    }
}
