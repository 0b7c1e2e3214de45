/*
 * Contract for starting and stopping background playback; start reports success as a Boolean.
 */
package ru.pelraro.channel.businesslayer.handlers

interface BackgroundPlayControl {
    fun start(): Boolean
    fun stop()
}
