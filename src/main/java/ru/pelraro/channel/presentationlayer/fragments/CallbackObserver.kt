/*
 * Adapts a lambda into an Observer that receives each value, possibly null.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer

internal class CallbackObserver<T : Any>(private val callback: (T?) -> Unit) : Observer<T> {
    override fun onChanged(value: T?) {
        this.callback(value)
    }
}
