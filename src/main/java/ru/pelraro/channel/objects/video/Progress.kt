/*
 * Holds a value and a maximum, both -1 until update replaces them together, and reports the share
 * still left: value 30 of maximum 120 gives 0.75, and maximum 0 gives 0.
 */
package ru.pelraro.channel.objects.video

import ru.pelraro.channel.objects.AbstractObject

class Progress(private var value: Long = -1L, private var maximum: Long = -1L) : AbstractObject() {

    fun getMaximum() = maximum

    fun getValue() = value

    fun getRemainingFraction(): Float {
        val maximum = this.maximum

        return if (maximum == 0L) {
            0F

        } else {
            (maximum - value) / maximum.toFloat()
        }
    }

    fun update(value: Long, maximum: Long) {
        this.value = value
        this.maximum = maximum
    }

    companion object
}
