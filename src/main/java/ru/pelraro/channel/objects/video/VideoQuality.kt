/*
 * A selectable video quality, located by group and track index.
 */
package ru.pelraro.channel.objects.video

import ru.pelraro.channel.objects.AbstractObject

open class VideoQuality(val index: Int,
                        val height: Int = 0,
                        val groupIndex: Int = 0,
                        val trackIndex: Int = 0,
                        var isCurrent: Boolean = false) : AbstractObject() {
    /**
     * Equality and hash use height alone, so qualities of the same height count as equal in sets
     * and contains checks.
     */
    override fun equals(other: Any?): Boolean = other is VideoQuality && other.height == this.height
    override fun hashCode(): Int = this.height.hashCode()
}
