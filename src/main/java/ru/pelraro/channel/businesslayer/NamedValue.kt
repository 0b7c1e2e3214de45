/*
 * Contract for any object that exposes a nullable string value.
 */
package ru.pelraro.channel.businesslayer

interface NamedValue {
	fun value(): String?
}
