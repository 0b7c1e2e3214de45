/*
 * Lists the application lifecycle states, from initialization through close.
 */
package ru.pelraro.channel.businesslayer

enum class ApplicationStates {
    initialize,
    open,
    foreground,
    background,
    close
}
