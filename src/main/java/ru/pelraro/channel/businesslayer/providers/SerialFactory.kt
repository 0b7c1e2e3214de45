/*
 * Caches one SerialItemProvider per season, keyed by season id, and creates missing ones through
 * Koin with the season as the parameter.
 */
package ru.pelraro.channel.businesslayer.providers

import org.koin.core.parameter.parametersOf
import ru.pelraro.channel.objects.video.SeasonInfo

class SerialFactory :
    KeyedCache<SeasonInfo, SerialItemProvider>() {

    private var listener: SerialItemProvider.Listener? = null

    override fun keyOf(key: SeasonInfo): Long {
        return key.id
    }

    override fun create(key: SeasonInfo): SerialItemProvider {
        val koin = getKoin()
        return koin.get(
            qualifier = null,
            parameters = {
                parametersOf(key)
            }
        )
    }

    public fun setListener(listener: SerialItemProvider.Listener) {
        this.listener = listener
    }

    /**
     * Only providers put after setListener get the listener, because setListener itself never
     * touches providers already cached.
     */
    override fun put(index: Any, provider: SerialItemProvider) {
        listener?.apply {
            provider.addListener(this)
        }
        super.put(index, provider)
    }
}
