/*
 * Holds a search query string with a flag for local origin; two queries are equal only when both
 * the value and the flag match.
 */
package ru.pelraro.channel.objects.search

import ru.pelraro.channel.objects.AbstractObject

open class Query : AbstractObject() {
    lateinit var value: String
    var isLocal: Boolean = false

    override fun equals(other: Any?): Boolean = other is Query && this.value == other.value && this.isLocal == other.isLocal

    override fun hashCode(): Int = value.hashCode()
}
