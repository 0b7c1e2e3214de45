/*
 * Derives ad progress from a nullable duration and nullable time left.
 */
package ru.pelraro.channel.objects.ads

data class AdInfoWrapper(
    private val duration: Long?,
    private val timeLeft: Long?,
    val bannerId: Int?,
    val slotId: Int?,
    val padId: Int?,
    val status: Int?,
    val byHuman: Int?) {

    val elapsed
    get() = (duration ?: 0) - (timeLeft ?: 0)

    /**
     * Duration 200 and time left 50 give elapsed 150 and 75 percent; a zero or null duration
     * divides by 1.
     */
    fun getProgressPercent() = (elapsed * 100 / (duration?.takeIf { it != 0L } ?: 1)).toInt()
}
