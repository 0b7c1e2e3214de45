/*
 * Declares a callback that reports a changed float value along with a string.
 */
package ru.pelraro.channel.presentationlayer.widgets

interface ValueListener {
    fun onValueChanged(value: Float, from: String)
}
