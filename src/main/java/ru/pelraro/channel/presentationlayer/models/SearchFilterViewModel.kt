/*
 * Search-filter view model that tells the media manager to reload in or out of search mode.
 */
package ru.pelraro.channel.presentationlayer.models

class SearchFilterViewModel : OpenSearchViewModel() {
    fun setSearchEnabled(isSearch: Boolean) {
        mMediaManager.reload(isSearch)
    }
}
