/*
 * Fetches filter categories from the API, keeps only those with a positive count and caches them
 * in key-value storage for eight hours. getCategories returns the stored list while the expiry
 * time lies ahead; otherwise it refetches. The expiry time lives only in memory, so a new instance
 * ignores any stored list until its first fetch.
 */
package ru.pelraro.channel.businesslayer.providers

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.preferences.KeyValueStorage
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.filter.PseudoCategory

class CategoryProvider(apiManager: ApiManager, channelApi: IChannelApi, private val storage: KeyValueStorage) : AbstractPagedApiProvider<AbstractObject>(apiManager, channelApi) {

    /**
     * Zero means the cache is expired. elapsedRealtime counts time since boot, so wall-clock
     * changes do not affect expiry.
     */
    private var cacheExpiresAt = 0L;

    suspend fun getCategories(): List<PseudoCategory> {
        val cached = getCachedCategories()
        // Only null triggers a fetch; a cached empty list is returned as is.
        return cached ?: updateList()
    }

    protected suspend fun updateList(): List<PseudoCategory> {
        val list = apiManager.handle(channelApi.filterCategoryList())

        // The return inside the lambda exits updateList. A failed response skips caching and falls
        // through to an empty list, so the next call tries again.
        list.runCatching {
            if(isSuccess) {
                // Categories with a count of zero or less are dropped before caching.
                val categories = value!!.filter { it.count > 0 }
                cacheCategories(categories, Companion.CACHE_DURATION_MS)
                return categories
            }
        }.onFailure {
            it.printStackTrace()
        }


        return listOf()
    }

    fun invalidate() {
        cacheExpiresAt = 0
        storage.remove(Companion.STR_KEY_CATEGORY_LIST)
    }

    protected fun getCachedCategories(): MutableList<PseudoCategory>? {
        return if(cacheExpiresAt > SystemClock.elapsedRealtime()) {
            // STORAGE_TYPE supplies the generic List<PseudoCategory> type needed to read the
            // stored list back.
            storage[Companion.STR_KEY_CATEGORY_LIST, Companion.STORAGE_TYPE]
        } else {
            null
        }
    }

    protected fun cacheCategories(list: List<PseudoCategory>, ttl: Long) {
        storage.put(Companion.STR_KEY_CATEGORY_LIST, list)
        // With the eight-hour duration, the cache expires 28,800,000 ms after the fetch.
        cacheExpiresAt = SystemClock.elapsedRealtime() + ttl
    }

    companion object {
        private const val STR_KEY_CATEGORY_LIST = "category_list"
        private val STORAGE_TYPE: Type = object : TypeToken<List<PseudoCategory>>() {}.type
        private val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(8)
    }
}
