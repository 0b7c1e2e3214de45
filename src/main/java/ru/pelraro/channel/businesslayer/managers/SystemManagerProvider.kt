/*
 * Supplies SystemManager through a no-argument function that asks a Koin scope, passing the saved
 * qualifier and parameters.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class SystemManagerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<SystemManager> {
  override fun invoke() = scope.get<SystemManager>(
    SystemManager::class,
    qualifier,
    parameters
  )
}
