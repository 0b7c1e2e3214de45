/*
 * Wraps display text kept as a CharSequence rather than a String.
 */
package ru.pelraro.channel.objects

open class Caption(val text: CharSequence) : AbstractObject()
