/*
 * Gives Android's AudioManager through a no-argument function that resolves it from a Koin scope,
 * using the stored qualifier and parameters.
 */
package ru.pelraro.channel.businesslayer.managers

import android.media.AudioManager
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AudioManagerProvider(
  private val scope: Scope,
  private val qualifier: Qualifier?,
  private val parameters: ParametersDefinition?
) : Function0<AudioManager> {
  override fun invoke() = scope.get<AudioManager>(
    AudioManager::class,
    qualifier,
    parameters
  )
}
