/*
 * Values that ExoPlayerHandler maps ExoPlayer playback states and flags onto.
 */
package ru.pelraro.channel.businesslayer.player

enum class PlayerStates {
    NONE, PLAY, PAUSE, BUFFERING, COMPLETE, ERROR, DISABLED
}
