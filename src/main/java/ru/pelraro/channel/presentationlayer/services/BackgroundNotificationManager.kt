/*
 * Sets up a player notification with ExoPlayer's stock icons and passes custom actions to the
 * service's provider. It drops the built-in previous and next buttons, so the service's own
 * actions are the only way to step through items.
 */
package ru.pelraro.channel.presentationlayer.services

import android.content.Context
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import ru.pelraro.channel.R

class BackgroundNotificationManager(
        context: Context,
        channelId: String,
        notificationId: Int,
        mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter,
        notificationListener: PlayerNotificationManager.NotificationListener?,
        customActionProvider: BackgroundPlayService.CustomActionProvider

) : PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter, notificationListener, customActionProvider,
        R.drawable.exo_notification_small_icon, R.drawable.exo_notification_play, R.drawable.exo_notification_pause,
        R.drawable.exo_notification_stop, R.drawable.exo_notification_rewind, R.drawable.exo_notification_fastforward,
        R.drawable.exo_notification_previous, R.drawable.exo_notification_next, null) {

    // Previous/next navigation is replaced by the service's own custom actions
    override fun getActions(player: Player): MutableList<String> {
        // The base class decides which actions this player allows; remove does nothing when one of
        // the two is absent.
        return super.getActions(player).apply {
            remove(ACTION_PREVIOUS)
            remove(ACTION_NEXT)
        }

    }

}
