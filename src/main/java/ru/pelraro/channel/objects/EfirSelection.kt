/*
 * Wraps the list of channels that makes up one selection.
 */
package ru.pelraro.channel.objects

class EfirSelection(val efirChannels: List<EfirChannel>) : AbstractObject() {
}
