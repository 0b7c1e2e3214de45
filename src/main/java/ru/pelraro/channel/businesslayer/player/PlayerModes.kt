/*
 * Four player content modes as plain constants without behaviour.
 */
package ru.pelraro.channel.businesslayer.player

enum class PlayerModes {
    EMPTY,
    CONTENT,
    ADVERTISE,
    AGE_RESTRICTION
}
