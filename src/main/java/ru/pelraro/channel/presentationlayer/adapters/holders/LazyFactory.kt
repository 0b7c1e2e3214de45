/*
 * Builds lazy values with no locking, fit only for single-thread use.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import kotlin.LazyThreadSafetyMode

object LazyFactory
{
    fun<T> createLazy( initializer : () -> T ) : Lazy<T> =  lazy( LazyThreadSafetyMode.NONE, initializer )
}
