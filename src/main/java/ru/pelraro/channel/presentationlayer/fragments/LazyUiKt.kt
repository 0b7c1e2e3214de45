/*
 * Provides unsynchronized lazy values for fragments, which must be read from a single thread.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.fragment.app.Fragment
import kotlin.LazyThreadSafetyMode

inline fun <T> Fragment.lazyUI(noinline initializer: () -> T): Lazy<T> =
        lazy(LazyThreadSafetyMode.NONE, initializer = initializer)
