/*
 * Koin module that supplies AbstractVideoViewModel instances through the viewModel definition.
 */
package ru.pelraro.channel.features.video

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.pelraro.channel.presentationlayer.models.AbstractVideoViewModel

val index = module {
    viewModel { AbstractVideoViewModel() }
}
