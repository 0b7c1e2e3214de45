/*
 * Gives subclassing managers a shared IO-dispatcher coroutine scope and a lazily Koin-injected
 * ApiManager for running requests.
 */
package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class BaseManager : AbstractManager(), KoinComponent {
    private val scope = CoroutineScope(Dispatchers.IO)
    protected val apiManager: ApiManager by inject()

    companion object {
    }

    protected fun getScope() = scope
}
