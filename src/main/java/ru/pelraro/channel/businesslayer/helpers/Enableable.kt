/*
 * Contract for objects that are switched on and off by one boolean call.
 */
package ru.pelraro.channel.businesslayer.helpers

interface Enableable {
    fun setEnabled(enabled: Boolean)
}
