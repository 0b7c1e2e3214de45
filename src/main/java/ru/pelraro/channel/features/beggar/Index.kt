/*
 * Koin wiring for the review prompt: a ReviewViewModel per request and one shared BeggarManager.
 */
package ru.pelraro.channel.features.beggar

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.pelraro.channel.features.beggar.managers.BeggarManager
import ru.pelraro.channel.features.beggar.presentationlayer.models.ReviewViewModel
import ru.pelraro.channel.modules.namedStore as getStorage

private val beggarModule = module {
	viewModel { ReviewViewModel() }
	// As a single, it builds one ReviewTrigger per Koin container, so only one app open is counted
	// per container.
	single { BeggarManager(getStorage("BeggarManager")) }
}

val getBeggarModule: Module get() = beggarModule
