/*
 * Wraps a Koin lookup of AccountManager as a no-argument function, using the scope, qualifier and
 * parameters it was built with.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AccountManagerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<AccountManager> {
  /**
   * Each call asks the scope again, and this class keeps no instance of its own.
   */
  override fun invoke() = scope.get<AccountManager>(
    AccountManager::class,
    qualifier,
    parameters
  )
}
