/*
 * Wraps the list of cards; getItems returns that same list unchanged.
 */
package ru.pelraro.channel.features.tinder.datalayer.objects

data class TinderItems(
    private val data: List<TinderItem>
) {
    fun getItems(): List<TinderItem> {
        return data
    }
}
