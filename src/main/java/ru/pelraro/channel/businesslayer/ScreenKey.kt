/*
 * Contract for a screen identifier whose string value may be null.
 */
package ru.pelraro.channel.businesslayer

interface ScreenKey {
	fun value(): String?
}
