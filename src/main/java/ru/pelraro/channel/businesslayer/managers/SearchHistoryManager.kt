/*
 * Keeps a most-recent-first list of search queries. The list is parsed once from preferences as
 * JSON under "search_data" and rewritten there in full after each change. findRecent reads the
 * head of that list. findByName ignores the list and builds a new local Query from the given text.
 * After construction, every list access locks on the list itself.
 */
package ru.pelraro.channel.businesslayer.managers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.pelraro.channel.businesslayer.managers.search.QueryRepository
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.objects.search.Query
import java.util.LinkedList

class SearchHistoryManager(private val storage: PreferencesStorage) : QueryRepository {
    private val gson = Gson()

    /**
     * Falls back to an empty list when nothing is stored yet or the stored JSON parses to null.
     */
    private val queries: LinkedList<Query> = gson.fromJson<LinkedList<Query>>(storage.getString("search_data", null), object : TypeToken<LinkedList<Query>>() {}.type) ?: LinkedList<Query>()

    override fun findByName(value: String?): Query {
        return Query().apply {
            this.value = value.orEmpty()
            isLocal = true
        }
    }

    override fun findRecent(count: Int): List<Query> {
        return synchronized(queries) { queries.take(count) }
    }

    override fun save(searchData: Query?) {
        if (searchData == null) return
        synchronized(queries) {
            // Removing before adding relies on Query equality, so saving an equal query again
            // moves it to the front instead of listing it twice.
            queries.remove(searchData)
            queries.addFirst(searchData)
            // The whole list is rewritten on every save.
            storage.putString("search_data", gson.toJson(queries))
        }
    }

    override fun remove(query: Query?) {
        if (query == null) return
        synchronized(queries) {
            if (!queries.remove(query)) return
            storage.putString("search_data", gson.toJson(queries))
        }
    }
}
