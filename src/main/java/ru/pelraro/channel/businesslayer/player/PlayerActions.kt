/*
 * Four player actions as plain lowercase constants without behaviour.
 */
package ru.pelraro.channel.businesslayer.player

enum class PlayerActions {
    play, pause, next, prev
}
