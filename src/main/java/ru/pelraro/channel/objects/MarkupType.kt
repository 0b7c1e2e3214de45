/*
 * Defines two markup kinds, OPENING and ENDING, with no further data.
 */
package ru.pelraro.channel.objects

enum class MarkupType {
    OPENING,
    ENDING
}
