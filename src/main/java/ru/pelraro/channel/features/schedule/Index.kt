/*
 * Declares the schedule feature's Koin bindings for a view model and a list provider, and exposes
 * them as one module through a getter.
 */
package ru.pelraro.channel.features.schedule

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.pelraro.channel.features.schedule.businesslayer.providers.ScheduleListProvider
import ru.pelraro.channel.features.schedule.presentationlayer.models.ScheduleViewModel

private val scheduleModule = module {
    viewModel { ScheduleViewModel() }
    // Koin builds a new provider on each injection and resolves its constructor argument from the
    // other bindings it has loaded.
    factory { ScheduleListProvider(get()) }
}

fun getScheduleModule(): Module = scheduleModule
