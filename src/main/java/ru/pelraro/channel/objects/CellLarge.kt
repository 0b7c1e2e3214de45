/*
 * Adds nothing to Cell, so it equals a plain Cell holding equal data.
 */
package ru.pelraro.channel.objects

class CellLarge<out T>(index: Int, data: T) : Cell<T>(index, data)
