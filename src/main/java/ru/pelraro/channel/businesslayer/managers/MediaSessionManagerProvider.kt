/*
 * Wraps retrieval of MediaSessionManager from a Koin scope in a no-argument function. The
 * qualifier and parameters fixed at construction go into every lookup, and this class keeps no
 * result.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.mediasession.MediaSessionManager

internal class MediaSessionManagerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<MediaSessionManager> {
  override fun invoke() = scope.get<MediaSessionManager>(
    MediaSessionManager::class,
    qualifier,
    parameters
  )
}
