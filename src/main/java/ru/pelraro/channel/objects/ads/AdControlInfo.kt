/*
 * Holds the text and timing shown on an ad's player controls.
 */
package ru.pelraro.channel.objects.ads

data class AdControlInfo(
     val ctaText: String?,
     val canSkip: Boolean,
     val timeLeft: Float,
     val duration: Float)
