package ru.pelraro.channel.businesslayer.handlers

/**
 * Finds a view's id by its resource name.
 */
interface ViewFinder {
    fun findViewId(name: String): Int
}
