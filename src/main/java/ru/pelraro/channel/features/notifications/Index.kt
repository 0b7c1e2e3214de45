/*
 * Registers a Koin module that provides one shared NotificationManager built from the injected
 * context, and creates PushViewModel instances on request.
 */
package ru.pelraro.channel.features.notifications

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.pelraro.channel.features.notifications.businesslayer.managers.NotificationManager
import ru.pelraro.channel.features.notifications.presentationlayer.models.PushViewModel

val index = module {

    single { NotificationManager(context = get()) }

    viewModel { PushViewModel() }
}
