/*
 * Copies the integer setting "reload_after_min", passing 30 as its default, into
 * IdleTimeoutManager's timeout minutes.
 */
package ru.pelraro.channel.businesslayer.managers.features

import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager

class ReloadConfigConsumer : ConfigConsumer() {
    override fun applySource(source: FeatureInitializer) {
        IdleTimeoutManager.setTimeoutMinutes(source.readInt("reload_after_min", 30))
    }
}
