/*
 * Base for a feature-config source: start begins loading and reports state changes to the
 * listener, and readInt reads integer settings with a fallback.
 */
package ru.pelraro.channel.businesslayer.managers.features

import android.content.Context

import ru.pelraro.channel.businesslayer.managers.FeatureManager

abstract class FeatureInitializer {
    protected var listener: InitListener? = null

    abstract fun start(context: Context, listener: InitListener?)
    abstract fun readInt(key: String?, defaultValue: Int): Int

    interface InitListener {
        fun onStateChanged(state: FeatureManager.InitState)
    }
}
