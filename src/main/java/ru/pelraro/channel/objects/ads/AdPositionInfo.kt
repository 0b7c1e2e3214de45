/*
 * Carries a float array of times, in seconds, for ad positions.
 */
package ru.pelraro.channel.objects.ads

data class AdPositionInfo(
     val timesInSeconds: FloatArray)
