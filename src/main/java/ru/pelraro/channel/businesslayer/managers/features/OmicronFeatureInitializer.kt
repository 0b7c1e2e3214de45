package ru.pelraro.channel.businesslayer.managers.features

import android.content.Context

import java.io.IOException

import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.providers.OmicronConfigFactory
import ru.pelraro.omicron.Omicron
import ru.pelraro.omicron.e_2
import ru.pelraro.omicron.g_2
import ru.pelraro.omicron.retriever.ParseException

class OmicronFeatureInitializer : FeatureInitializer() {
    protected var ready = false
    private val store: OmicronConfigFactory = OmicronConfigFactory()

    protected fun getOmicron(): Omicron = Omicron.getInstance()

    override fun start(context: Context, listener: InitListener?) {
        this.listener = listener
        // The listener is stored before this call so callbacks arriving during or after setup find
        // it set.
        getOmicron().a(context, store.buildConfig(context, omicronListener))
    }

    override fun readInt(key: String?, defaultValue: Int) =
            getOmicron().a(key, defaultValue)

    /**
     * Each override reports at most one state to the listener; the empty ones report nothing.
     */
    private val omicronListener: e_2 = object : e_2 {
        override fun a(error: Throwable) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun a(id: g_2?) {
            listener?.onStateChanged(FeatureManager.InitState.READY)
        }

        override fun a(id: g_2?, e: IOException?) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun a(id: g_2?, e: ParseException?) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun a(id: g_2?, present: Boolean) {
            // Latches true once any call passes present as false; nothing here resets it to false.
            ready = ready || !present
        }

        override fun c(id: g_2?) {
        }

        override fun a(id: g_2?, attempt: Int) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun d(id: g_2?) {
        }

        override fun b(id: g_2?) {
            // Reports READY only if the latch above was set earlier; otherwise this callback stays
            // silent.
            if (ready) listener?.onStateChanged(FeatureManager.InitState.READY)
        }

        override fun e(id: g_2?) {
        }

        override fun f(id: g_2?) {
            listener?.onStateChanged(FeatureManager.InitState.ERROR)
        }

        override fun g(id: g_2?) {
            listener?.onStateChanged(FeatureManager.InitState.READY)
        }
    }
}
