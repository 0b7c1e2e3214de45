/*
 * Contract for anything that can report its value as a String.
 */
package ru.pelraro.channel.businesslayer

interface ValueHolder {
    fun value(): String
}
