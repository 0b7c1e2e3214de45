package ru.pelraro.channel.presentationlayer.services

import android.content.Context
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class BackgroundNotificationManager(
        context: Context,
        channelId: String,
        notificationId: Int,
        mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter,
        notificationListener: PlayerNotificationManager.NotificationListener?,
        customActionProvider: BackgroundPlayService.CustomActionProvider

) : PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener, customActionProvider) {

    // Previous/next navigation is replaced by the service's own custom actions
    override fun getActions(player: Player): MutableList<String> {
        // Removing an action that is absent has no effect. Only the first occurrence of each is
        // removed.
        return super.getActions(player).apply {
            remove("com.google.android.exoplayer.prev")
            remove("com.google.android.exoplayer.next")
        }

    }

}
