/*
 * Exposes the stored search-availability flag as ValueLiveData, defaulting to true. The preference
 * is read once when the object is built, and nothing here writes it.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

class SearchAvailability(private val preferences: PreferencesStorage) {
    val availability = ValueLiveData(isSearchAvailable())

    protected fun isSearchAvailable(): Boolean =
            preferences.getBoolean(SEARCH_AVAILABILITY_KEY, true)

    companion object {
        private val SEARCH_AVAILABILITY_KEY = "search.availablity"
    }
}
