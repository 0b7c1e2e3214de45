/*
 * Wraps a Koin scope lookup of VideoAdvertiseHandler as a zero-argument function. Each call
 * resolves the handler again with the qualifier and parameters given at construction.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler

internal class VideoAdvertiseHandlerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<VideoAdvertiseHandler> {
  override fun invoke() = scope.get<VideoAdvertiseHandler>(
    VideoAdvertiseHandler::class,
    qualifier,
    parameters
  )
}
