/*
 * Base for providers that expose one stable paged-list LiveData, pagedData, whose content comes
 * from whichever source was last passed to subscribe. subscribe moves a single DestinationObserver
 * from the old source to the new one, so the observer copies each new PagedList into
 * mutablePagedData. Until a subclass subscribes its own source, an empty list is forwarded.
 * Subclasses can queue actions in pendingActions, which runPendingActions executes in insertion
 * order, and can publish a Stub through stubLiveData.
 */
package ru.pelraro.channel.businesslayer.providers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.paging.DataSource
import androidx.paging.ItemKeyedDataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import java.util.Collections
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.Stub

abstract class AbstractPagedApiProvider<T>(val apiManager: ApiManager,
                                           val channelApi: IChannelApi)
{
    /**
     * Swaps run on the main dispatcher because LiveData only allows observeForever and
     * removeObserver on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    // Paged list without any items, observed until a real source is subscribed
    protected val mEmptyData: LiveData<PagedList<T>> by lazy {
        LivePagedListBuilder(EmptyDataSourceFactory<T>(), PagedList.Config.Builder().setEnablePlaceholders(false).build()).build()
    }

    /**
     * LinkedHashSet keeps insertion order and ignores adding the same lambda instance twice; the
     * synchronized wrapper guards single calls, not iteration.
     */
    protected val pendingActions = Collections.synchronizedSet(LinkedHashSet<() -> Unit>())

    protected val mutablePagedData = MutableLiveData<PagedList<T>>()

    val pagedData: LiveData<PagedList<T>>
        get() = mutablePagedData

    protected val stubData = MutableLiveData<Stub?>()
    val stubLiveData: LiveData<Stub?>
        get() = stubData

    /**
     * One observer instance is reused, so removing it from the old source detaches exactly what
     * was attached.
     */
    protected val pagedListObserver = DestinationObserver(mutablePagedData)
    /**
     * The first subscribe in init removes an observer that was never added, which is a no-op, and
     * then attaches it to this empty source.
     */
    protected var currentData: LiveData<PagedList<T>> = mEmptyData
    /**
     * This is null before any list arrives or while the list comes from a source that is not a
     * ScopedDataSource, such as the empty one.
     */
    protected val currentDataSource: ScopedDataSource<T>?
        get() = mutablePagedData.value?.dataSource as? ScopedDataSource<T>

    init {
        subscribe(mEmptyData)
    }

    protected fun subscribe(liveData: LiveData<PagedList<T>>) {
        // The swap is posted to the main thread, so it happens after subscribe returns, not during
        // the call.
        scope.launch {
            currentData.removeObserver(pagedListObserver)
            currentData = liveData
            currentData.observeForever(pagedListObserver)
        }
    }

    fun runPendingActions() {
        // The set's own lock must be held while iterating. Each action is removed only after it
        // returns, so if one throws, it and all later actions stay queued.
        synchronized(pendingActions) {
            val iterator = pendingActions.iterator()
            while (iterator.hasNext()) {
                iterator.next()()
                iterator.remove()
            }
        }
    }

    /**
     * Data sources keyed by Int that are their own coroutine scope, launching their work on the IO
     * dispatcher.
     */
    abstract class ScopedDataSource<T> protected constructor() : ItemKeyedDataSource<Int, T>(), CoroutineScope {
        private val context: CoroutineDispatcher = Dispatchers.IO

        override val coroutineContext: CoroutineDispatcher
            get() = context

        /**
         * A null error becomes an IllegalStateException, so callers always get a non-null
         * Throwable.
         */
        protected open fun ensureError(e: Throwable?): Throwable {
            return e ?: IllegalStateException()
        }
    }

    class DestinationObserver<T>(private val destination: MutableLiveData<PagedList<T>>) : Observer<PagedList<T>> {

        override fun onChanged(list: PagedList<T>?) {
            destination.value = list
        }
    }

    class EmptyDataSourceFactory<T> : DataSource.Factory<Int, T>() {
        override fun create(): DataSource<Int, T> {
            return EmptyItemDataSource<T>()
        }

        class EmptyItemDataSource<T> : ItemKeyedDataSource<Int, T>() {
            override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<T>) {
                callback.onResult(emptyList())
            }

            override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<T>) {
                callback.onResult(emptyList())
            }

            /**
             * The key is a constant 0 because this source never yields items.
             */
            override fun getKey(item: T & Any): Int {
                return 0
            }

            /**
             * Position 0 with total count 0 gives a list of size zero.
             */
            override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<T>) {
                callback.onResult(emptyList(), 0, 0)
            }
        }
    }

}
