/*
 * Four playback situations as plain lowercase constants without behaviour.
 */
package ru.pelraro.channel.businesslayer.player

enum class PlaybackSituations {
    none, next, empty, load_error
}
