/*
 * Forwards every observed LiveData value, including null, to the given callback.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer

internal class ChangeObserver<T>(private val callback: (T?) -> Unit) : Observer<T?> {
	override fun onChanged(data: T?) {
		callback(data)
	}
}
