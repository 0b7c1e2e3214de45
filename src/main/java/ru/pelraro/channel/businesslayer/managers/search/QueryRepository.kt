/*
 * Contract for saving, removing and looking up Query objects; queries and results are nullable.
 */
package ru.pelraro.channel.businesslayer.managers.search

import ru.pelraro.channel.objects.search.Query

interface QueryRepository {
    fun findByName(query: String?): Query?

    fun findRecent(size: Int): List<Query?>?

    fun save(query: Query?)

    fun remove(query: Query?)

    companion object
}
