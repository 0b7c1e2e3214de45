/*
 * Wraps a callback as an Observer, passing each value straight through.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer

internal class EventObserver<T>(private val callback: (T?) -> Unit) : Observer<T?> {
	override fun onChanged(data: T?) {
		callback(data)
	}
}
