/*
 * Gets the schedule view model straight from the Koin container behind the component callbacks,
 * bypassing any view model store, so whether instances are shared depends on the Koin definition.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.features.schedule.presentationlayer.models.ScheduleViewModel

class ScheduleViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ScheduleViewModel {
    override fun invoke(): ScheduleViewModel =
        callbacks.getKoin().get(ScheduleViewModel::class, qualifier, parameters)
}
