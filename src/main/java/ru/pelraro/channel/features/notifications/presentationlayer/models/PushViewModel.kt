/*
 * Thin view model that forwards push messages and token refresh requests to the
 * NotificationManager injected lazily from Koin, adding no logic of its own.
 */
package ru.pelraro.channel.features.notifications.presentationlayer.models

import com.google.firebase.messaging.RemoteMessage
import org.koin.core.inject
import ru.pelraro.channel.features.notifications.businesslayer.managers.NotificationManager
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class PushViewModel : AbstractViewModel() {

	protected val manager: NotificationManager by inject()

	fun handleMessage(message: RemoteMessage) {
		manager.handleMessage(message)
	}

	fun refreshToken() {
		manager.updateToken()
	}
}
