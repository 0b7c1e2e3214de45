/*
 * Adapts a lambda into an Observer, calling it with every value.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer

internal class ObserverAdapter<T>(private val callback: (T?) -> Unit) : Observer<T?> {
	override fun onChanged(data: T?) {
		callback(data)
	}
}
