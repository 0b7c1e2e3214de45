/*
 * Exposes channel lists and per-channel item feeds to the UI by delegating to injected providers
 * and to a ChannelFactory obtained from MediaManager. All per-channel calls go through
 * getItemProvider, so the list, stub and loaded-item lookups for one channel use whatever provider
 * the factory returns for that channel. When a provider reports its end, EmptyDataListener
 * forwards its loaded items to every bound ChannelItemsListener on the main dispatcher. An account
 * change triggers reload, which clears the factory before reloading the channel list.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.providers.ChannelFactory
import ru.pelraro.channel.businesslayer.providers.ChannelItemProvider
import ru.pelraro.channel.businesslayer.providers.ChannelListProvider
import ru.pelraro.channel.businesslayer.providers.ChannelProvider
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem

class ChannelViewModel : AbstractViewModel() {

    protected val manager: MediaManager by inject()

    /**
     * Being a set, binding the same listener twice keeps one entry; bindSource and removeListener
     * return the set's add/remove result.
     */
    protected val listeners: MutableSet<ChannelItemsListener> = mutableSetOf()

    private val emptyDataListener = EmptyDataListener()

    /**
     * Evaluated during construction, so the lazy manager injection resolves here, before init
     * registers the listener on this factory.
     */
    private val channelFactory: ChannelFactory = manager.getChannelFactory2()

    protected val channelsListProvider: ChannelListProvider by inject()

    protected val channelProvider: ChannelProvider by inject()

    protected val mAccountManager: AccountManager by inject()

    private val accountEventListener = AccountEventListener()

    init {
        channelFactory.setListener(emptyDataListener)
        mAccountManager.addListener(accountEventListener)
    }

    fun bindSource(listener: ChannelItemsListener) = listeners.add(listener)

    fun removeListener(listener: ChannelItemsListener) = listeners.remove(listener)

    fun getListItems(): LiveData<PagedList<AbstractObject>> {
        return channelsListProvider.pagedData
    }

    fun getListStub(): LiveData<Stub?> {
        return channelsListProvider.stubLiveData
    }

    fun reload() {
        // The factory is cleared before the list reloads; this is also the path taken when the
        // account changes.
        channelFactory.clear()
        channelsListProvider.reload()
    }

    fun cancelLoading() {
        channelsListProvider.runPendingActions()
    }

    fun refreshChannel(channel: Channel) {
        getItemProvider(channel).runPendingActions()
    }

    fun getChannelItems(channel: Channel): LiveData<PagedList<AbstractObject>> {
        return getItemProvider(channel).pagedData
    }

    fun getChannelItemList(channel: Channel): List<Channel.Item> = getItemProvider(channel).loadedItems.orEmpty()

    fun getChannelStub(channel: Channel): LiveData<Stub?> {
        return getItemProvider(channel).stubLiveData
    }

    fun updateChannel(channel: Channel?, shouldIgnore: Boolean): Boolean {
        return channelsListProvider.addIgnoredChannel(channel, shouldIgnore)
    }

    fun getChannelById(id: String): LiveData<LoadableWrapper<Channel>> = channelProvider.getChannelInfo(id)


    protected fun getItemProvider(channel: Channel): ChannelItemProvider {
        return channelFactory.getOrCreate(channel)
    }

    protected inner class EmptyDataListener : ChannelItemProvider.OnEndReachedListener {

        override fun onEndReached(provider: ChannelItemProvider, channel: Channel) {
            CoroutineScope(Dispatchers.Main).launch {
                // Each listener gets its own copy via toMutableList, so one listener's edits do
                // not touch the provider's list or other listeners; a null list becomes empty.
                listeners.forEach { listener ->
                    listener.onItemsLoaded(channel, provider.loadedItems.orEmpty().toMutableList())
                }
            }
        }
    }

    inner class AccountEventListener : AccountManager.AccountListener {
        /**
         * Bookmark changes are ignored; only account changes cause a reload.
         */
        override fun onBookmarkChanged(video: PlaylistItem, isBookmarked: Boolean) {

        }

        override fun onAccountChanged() {
            reload()
        }

    }

    interface ChannelItemsListener {
        fun onItemsLoaded(channel: Channel, items: MutableList<Channel.Item>)
    }
}
