/*
 * Turns a Koin scope lookup of BackgroundPlayControl into a no-argument function. It passes the
 * qualifier and parameters given at construction unchanged to every lookup.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.handlers.BackgroundPlayControl

internal class BackgroundPlayControlProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<BackgroundPlayControl> {
  override fun invoke() = scope.get<BackgroundPlayControl>(
    BackgroundPlayControl::class,
    qualifier,
    parameters
  )
}
