/*
 * Gives the UI paged items, stub state and loadable season info for a serial. Item providers are
 * obtained per season through the media manager's serial factory. At construction, this model
 * registers one listener on that factory. When a provider reports a season loaded, the listener
 * switches to the main dispatcher and passes the season and its loaded items to every registered
 * SerialItemsListener.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.providers.SerialFactory
import ru.pelraro.channel.businesslayer.providers.SerialItemProvider
import ru.pelraro.channel.businesslayer.providers.SeriesProvider
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.SeasonInfo

class SerialViewModel : AbstractViewModel() {

    private val managerLazy = inject<MediaManager>()
    private val providerLazy = inject<SeriesProvider>()

    interface SerialItemsListener {
        fun onItemsLoaded(serial: SeasonInfo, items: List<AbstractObject>)
    }

    /**
     * Kept as a set, so an equal listener is held only once and is notified once per loaded
     * season.
     */
    private val listeners = mutableSetOf<SerialItemsListener>()
    private val emptyDataListener = EmptyDataListener()
    private val factoryLazy = lazy { manager.serialFactory }

    protected val manager: MediaManager
        get() {
            return managerLazy.value
        }

    protected val provider: SeriesProvider
        get() {
            return providerLazy.value
        }

    protected val factory: SerialFactory
        get() {
            return factoryLazy.value
        }

    fun getPagedItems(serial: SeasonInfo): LiveData<PagedList<AbstractObject>> {
        return getItemProvider(serial).pagedData
    }

    /**
     * Both getPagedItems and getStub go through getOrCreate, so each call asks the factory rather
     * than caching a provider here.
     */
    protected fun getItemProvider(serial: SeasonInfo): SerialItemProvider {
        return factory.getOrCreate(serial)
    }

    fun getStub(serial: SeasonInfo): LiveData<Stub?> {
        return getItemProvider(serial).stubLiveData
    }

    protected fun getListeners(): Set<SerialItemsListener> {
        return listeners
    }

    fun getLoadable(id: Long): LiveData<LoadableWrapper<SeasonInfo>> {
        return provider.info(id)
    }

    protected inner class EmptyDataListener : SerialItemProvider.Listener {
        override fun onSeasonLoaded(provider: SerialItemProvider, serial: SeasonInfo) {
            // Listeners run on the main dispatcher whichever thread reports the load. The scope is
            // created per event and is not tied to this model's lifetime.
            CoroutineScope(Dispatchers.Main).launch {
                for (listener in getListeners()) {
                    // When loadedItems is null, listeners receive an empty list instead.
                    listener.onItemsLoaded(serial, provider.loadedItems.orEmpty())
                }
            }
        }
    }

    /**
     * Declared last, so emptyDataListener is already initialized. Reading factory here resolves
     * the media manager and the serial factory at construction.
     */
    init {
        factory.setListener(emptyDataListener)
    }
}
