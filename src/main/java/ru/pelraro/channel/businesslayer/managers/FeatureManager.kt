/*
 * Starts feature initialization and tracks its progress in a ProfileState that begins as
 * INITIALIZING. initialize hands the initializer a StateListener; each reported state is stored,
 * and whenever the stored state is READY every config consumer is given the initializer through
 * applySource. The consumer set is built lazily and holds only a ReloadConfigConsumer.
 */
package ru.pelraro.channel.businesslayer.managers

import android.content.Context
import ru.pelraro.channel.businesslayer.managers.features.ConfigConsumer
import ru.pelraro.channel.businesslayer.managers.features.FeatureInitializer
import ru.pelraro.channel.businesslayer.managers.features.OmicronFeatureInitializer
import ru.pelraro.channel.businesslayer.managers.features.ReloadConfigConsumer
import ru.pelraro.channel.misc.states.ProfileState

class FeatureManager(context: Context) : BaseManager() {
    private val appContext = context
    private val initState = ProfileState(InitState.INITIALIZING)
    private val initializer: FeatureInitializer = OmicronFeatureInitializer()
    private val stateListener = StateListener()
    /**
     * Built on first access, which in this class happens only from notifyFeaturesReady.
     */
    private val featuresLazy = lazy { createFeatures() }

    fun initialize() {
        initializer.start(appContext, stateListener)
    }

    fun getInitState(): ProfileState<InitState> = initState

    protected fun createFeatures(): Set<ConfigConsumer> {
        val result = mutableSetOf<ConfigConsumer>()
        result.add(ReloadConfigConsumer())
        return result
    }

    protected fun notifyFeaturesReady() {
        features.forEach { it.applySource(initializer) }
    }

    protected val features
        get() = featuresLazy.value

    enum class InitState {
        READY,
        INITIALIZING,
        ERROR;
    }

    inner class StateListener : FeatureInitializer.InitListener {
        override fun onStateChanged(newState: FeatureManager.InitState) {
            initState.setState(newState)
            // A repeated READY report applies the source to the consumers again.
            if (initState.isState(InitState.READY)) {
                notifyFeaturesReady()
            }
        }
    }
}
