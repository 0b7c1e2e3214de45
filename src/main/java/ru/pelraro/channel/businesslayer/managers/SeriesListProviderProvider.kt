/*
 * Exposes SeriesListProvider as a zero-argument function that queries a Koin scope. It uses the
 * stored qualifier and parameters, and repeats the lookup on each invocation.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.providers.SeriesListProvider

internal class SeriesListProviderProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<SeriesListProvider> {
  override fun invoke() = scope.get<SeriesListProvider>(
    SeriesListProvider::class,
    qualifier,
    parameters
  )
}
