/*
 * Passes each LiveData change, null included, directly to the stored callback.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer

internal class LiveDataObserver<T>(private val callback: (T?) -> Unit) : Observer<T?> {
	override fun onChanged(data: T?) {
		callback(data)
	}
}
