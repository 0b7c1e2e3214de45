/*
 * Resolves ChannelFactory from the held Koin scope each time this zero-argument function is
 * invoked, using the stored qualifier and parameters.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.providers.ChannelFactory

internal class ChannelFactoryProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<ChannelFactory> {
  override fun invoke() = scope.get<ChannelFactory>(
    ChannelFactory::class,
    qualifier,
    parameters
  )
}
