/*
 * A selectable guide date whose equality and hash depend on time alone, so dates with different
 * names or flags still match.
 */
package ru.pelraro.channel.objects

class EfirDate(val time: Long, var isSelected: Boolean, val name: String) : AbstractObject() {

    var startDayTime: Long = 0
    var endDayTime: Long = 0
    var isToday: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (other !is EfirDate) {
            return false
        }
        val efirDate: EfirDate = other
        return efirDate.time == time
    }

    override fun hashCode(): Int {
        return time.toInt()
    }

}
