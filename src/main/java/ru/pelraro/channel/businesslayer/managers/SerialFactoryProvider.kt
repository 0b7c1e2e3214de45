/*
 * Resolves SerialFactory from a Koin scope whenever this no-argument function is called. The
 * qualifier and parameters set at construction go into each lookup.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.providers.SerialFactory

internal class SerialFactoryProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<SerialFactory> {
  override fun invoke() = scope.get<SerialFactory>(
    SerialFactory::class,
    qualifier,
    parameters
  )
}
