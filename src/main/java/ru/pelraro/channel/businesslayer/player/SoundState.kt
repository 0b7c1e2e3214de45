/*
 * Pairs each sound state with a float level: 1.0 for NORMAL, 0 for SILENT.
 */
package ru.pelraro.channel.businesslayer.player

enum class SoundState(val levelInPercent: Float) {
    NORMAL(1.0f), SILENT(0f)
}
