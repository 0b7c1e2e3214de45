/*
 * Holds a playing flag and a progress offset that defaults to zero.
 */
package ru.pelraro.channel.objects

class SmotriChannelInfo(val isPlaying: Boolean, val progressOffset: Long = 0) : AbstractObject()
