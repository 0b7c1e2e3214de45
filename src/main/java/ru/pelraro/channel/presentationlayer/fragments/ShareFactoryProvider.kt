/*
 * Resolves a share factory from the Koin container behind the component callbacks on each invoke,
 * passing the optional qualifier and parameters through; reuse of instances follows the Koin
 * definition.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.features.share.branch.ShareFactory

class ShareFactoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ShareFactory {
    override fun invoke(): ShareFactory =
        callbacks.getKoin().get(ShareFactory::class, qualifier, parameters)
}
