/*
 * Loads the editor's-choice series for a type and limit, and keeps the last successful result in a
 * single-entry cache.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.video.SeasonInfo

class SeriesListProvider(private val apiManager: ApiManager, private val api: IChannelApi) {
    private var cache = Wrapper()

    suspend fun load(
        type: String,
        limit: Int
    ): List<SeasonInfo> {
        // Asking again for the last type and limit returns the cached list without a request. The
        // initial Wrapper holds an empty type and a limit of -1.
        if(cache.type == type && cache.limit == limit) {
            return seasons
        }

        val call = api.seriesEditorChoice(type, limit)
        val result = apiManager.handle(call)

        val data = result.value?.items?.firstOrNull()?.series?.toMutableList() ?: mutableListOf()
        // A failed request returns an empty list and leaves the cache as it was. A successful one
        // replaces the cache, even if no series came back.
        if (result.value == null) return data
        cache = Wrapper(type, limit, data)

        return seasons
    }

    val seasons: List<SeasonInfo>
        get() = cache.data

    protected data class Wrapper(
        val type: String = "",
        val limit: Int = -1,
        val data: List<SeasonInfo> = listOf()
    )
}
