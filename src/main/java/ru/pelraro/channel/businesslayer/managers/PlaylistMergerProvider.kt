/*
 * Provides PlaylistMerger as a zero-argument function that resolves it from a Koin scope. Each
 * invocation passes the stored qualifier and parameters.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.helpers.PlaylistMerger

internal class PlaylistMergerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<PlaylistMerger> {
  override fun invoke() = scope.get<PlaylistMerger>(
    PlaylistMerger::class,
    qualifier,
    parameters
  )
}
