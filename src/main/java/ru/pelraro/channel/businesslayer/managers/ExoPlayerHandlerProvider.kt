/*
 * Exposes ExoPlayerHandler as a no-argument function that fetches it from a Koin scope. It uses
 * the saved qualifier and parameters, and performs the lookup again on each call.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler

internal class ExoPlayerHandlerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<ExoPlayerHandler> {
  override fun invoke() = scope.get<ExoPlayerHandler>(
    ExoPlayerHandler::class,
    qualifier,
    parameters
  )
}
