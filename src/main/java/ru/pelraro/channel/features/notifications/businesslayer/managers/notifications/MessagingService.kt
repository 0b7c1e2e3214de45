/*
 * Receives Firebase messaging callbacks and forwards each message and token change to its own
 * PushViewModel.
 */
package ru.pelraro.channel.features.notifications.businesslayer.managers.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.pelraro.channel.features.notifications.presentationlayer.models.PushViewModel

class MessagingService : FirebaseMessagingService() {

    /**
     * Built directly rather than through the Koin module, so each service instance has its own
     * view model.
     */
    private val viewModel = PushViewModel()

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        viewModel.handleMessage(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The new token is not passed on; refreshToken only triggers a sync.
        viewModel.refreshToken()
    }
}
