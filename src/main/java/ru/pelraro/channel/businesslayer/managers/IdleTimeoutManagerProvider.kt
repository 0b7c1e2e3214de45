/*
 * Makes IdleTimeoutManager available as a zero-argument function backed by a Koin scope lookup
 * with the stored qualifier and parameters.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class IdleTimeoutManagerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<IdleTimeoutManager> {
  override fun invoke() = scope.get<IdleTimeoutManager>(
    IdleTimeoutManager::class,
    qualifier,
    parameters
  )
}
