/*
 * Finds an external link by exact name, returning null for a null list or no match.
 */
package ru.pelraro.channel.objects.video

fun List<PlaylistItem.ExternalLink>?.findExternalLink(name: String): PlaylistItem.ExternalLink? = this?.firstOrNull { it.name == name }
