/*
 * Five application modes as plain constants with no fields or behaviour.
 */
package ru.pelraro.channel.businesslayer.player

 enum class ApplicationMode {
    FOREGROUND,
    BACKGROUND,
    PIP,
    AUTO,
    CLOSED
}
