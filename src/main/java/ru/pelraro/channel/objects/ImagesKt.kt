/*
 * Helpers that treat a null Images as empty, with no image URL.
 */
package ru.pelraro.channel.objects

val Images?.isEmpty: Boolean
    get() = this?.isEmpty ?: true

fun Images?.getImageAt(px: Int): String? = this?.getUrlForWidth(px)
