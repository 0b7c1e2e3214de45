/*
 * Turns a lambda into an Observer that receives every value unchanged.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.Observer

internal class ValueObserver<T>(private val callback: (T?) -> Unit) : Observer<T?> {
	override fun onChanged(data: T?) {
		callback(data)
	}
}
