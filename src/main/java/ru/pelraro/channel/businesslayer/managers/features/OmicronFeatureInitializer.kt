/*
 * Adapts the Omicron singleton to FeatureInitializer: start stores the listener and initialises
 * Omicron with a config that OmicronConfigFactory builds around omicronListener. That listener
 * turns Omicron callbacks into READY or ERROR states. readInt reads straight from the singleton,
 * and the ready flag links cache checks to later success reports.
 */
package ru.pelraro.channel.businesslayer.managers.features

import android.content.Context

import java.io.IOException

import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.providers.OmicronConfigFactory
import ru.pelraro.omicron.Omicron
import ru.pelraro.omicron.DataId
import ru.pelraro.omicron.RetrieverListener
import ru.pelraro.omicron.retriever.ParseException

class OmicronFeatureInitializer : FeatureInitializer() {
    protected var ready = false
    private val store: OmicronConfigFactory = OmicronConfigFactory()

    protected fun getOmicron(): Omicron = Omicron.getInstance()

    override fun start(context: Context, listener: InitListener?) {
        // Stored before init, so callbacks fired during or after initialisation reach the new
        // listener.
        this.listener = listener
        getOmicron().init(context, store.buildConfig(context, omicronListener))
    }

    override fun readInt(key: String?, defaultValue: Int) =
            getOmicron().getInt(key, defaultValue)

    private val omicronListener: RetrieverListener = object : RetrieverListener {
        override fun onError(error: Throwable) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun onComplete(id: DataId?) {
            listener?.onStateChanged(FeatureManager.InitState.READY)
        }

        override fun onIoError(id: DataId?, e: IOException?) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun onParseError(id: DataId?, e: ParseException?) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun onCacheChecked(id: DataId?, present: Boolean) {
            // Latches true once any check reports no cached data: present=true leaves false
            // unchanged, and present=false sets it so later checks cannot reset it.
            ready = ready || !present
        }

        override fun onUpdated(id: DataId?) {
            // New config was stored: consumers read it again.
            listener?.onStateChanged(FeatureManager.InitState.READY)
        }

        // Each retry attempt is reported as ERROR, so the listener may see ERROR before a later
        // READY.
        override fun onRetry(id: DataId?, attempt: Int) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun onMiss(id: DataId?) {
        }

        override fun onSuccess(id: DataId?) {
            // Reports READY only after a cache check found nothing cached; otherwise success is
            // silent.
            if (ready) listener?.onStateChanged(FeatureManager.InitState.READY)
        }

        override fun onReady(id: DataId?) {
        }

        override fun onTimeout(id: DataId?) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun onStart(id: DataId?) {
            listener?.onStateChanged(FeatureManager.InitState.READY)
        }
    }
}
