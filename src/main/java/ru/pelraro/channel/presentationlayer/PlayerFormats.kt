/*
 * Three display states for a player: portrait, landscape and minimized.
 */
package ru.pelraro.channel.presentationlayer

enum class PlayerFormats {
    STATE_PORTRAIT,
    STATE_LANDSCAPE,
    STATE_MINIMIZED
}
