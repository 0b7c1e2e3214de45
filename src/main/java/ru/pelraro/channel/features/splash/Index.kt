/*
 * Registers splash dependencies with Koin: a view model for OpenSplashViewModel and a single
 * shared UpdateManager.
 */
package ru.pelraro.channel.features.splash

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.pelraro.channel.businesslayer.managers.UpdateManager
import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel

val indexModule = module {
    viewModel<OpenSplashViewModel> {
        OpenSplashViewModel()
    }
    // Koin resolves each get() call from its own graph, so both constructor arguments need a
    // definition there.
    single { UpdateManager(get(), get()) }
}
