/*
 * Caches one ChannelItemProvider per channel id, creating each through Koin with the channel as
 * parameter and giving it the current end-reached listener when stored.
 */
package ru.pelraro.channel.businesslayer.providers

import org.koin.core.parameter.parametersOf
import ru.pelraro.channel.objects.video.Channel

class ChannelFactory : KeyedCache<Channel, ChannelItemProvider>() {
    private var listener: ChannelItemProvider.OnEndReachedListener? = null

    override fun create(key: Channel): ChannelItemProvider {
        return getKoin().get { parametersOf(key) }
    }

    fun setListener(listener: ChannelItemProvider.OnEndReachedListener?) {
        this.listener = listener
    }

    override fun keyOf(key: Channel): Long = key.id

    override fun put(index: Any, provider: ChannelItemProvider) {
        // Only providers stored after setListener get that listener.
        listener?.let { provider.addListener(it) }

        super.put(index, provider)
    }
}
