package ru.pelraro.channel.presentationlayer.adapters.holders

/**
 * The adapters' name for the holder base: the same class as ItemViewHolder.
 */
typealias AbstractHolder<T> = ItemViewHolder<T>
