/*
 * Two-valued enum, ACTIVE or INACTIVE, with no behaviour of its own.
 */
package ru.pelraro.channel.businesslayer.player

enum class BackgroundServiceState {
    ACTIVE,
    INACTIVE
}
