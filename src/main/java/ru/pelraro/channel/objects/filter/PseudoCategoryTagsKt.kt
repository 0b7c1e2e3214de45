/*
 * Joins tag ids with commas, or returns empty for a null category.
 */
package ru.pelraro.channel.objects.filter

fun PseudoCategory?.formatTags() = this?.tags?.joinToString(",") ?: ""
