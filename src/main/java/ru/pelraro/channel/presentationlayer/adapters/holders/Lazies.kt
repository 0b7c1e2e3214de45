package ru.pelraro.channel.presentationlayer.adapters.holders

/**
 * The holders' names for LazyFactory.createLazy: views and values made on first read, without
 * locking, so the first read must come from the main thread.
 */
fun <T> createLazy(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> lazyView(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> holderLazy(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> lazyValue(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> lazyWeak(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)

fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = LazyFactory.createLazy(initializer)
