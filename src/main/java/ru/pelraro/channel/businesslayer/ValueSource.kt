/*
 * Contract for a source that yields its value as a String; Screens implements it.
 */
package ru.pelraro.channel.businesslayer

interface ValueSource {
    fun value(): String
}
