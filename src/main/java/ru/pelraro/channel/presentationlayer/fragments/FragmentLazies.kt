package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory

/**
 * The fragments' and dialogs' names for LazyFactory.createLazy: values made on first read, without
 * locking, so the first read must come from the main thread.
 */
fun <T> lazyUi(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> lazyView(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> fragmentLazy(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)
