/*
 * Runs background playback as a foreground media browser service. A start command attaches a
 * player notification, and posting that notification moves the service to the foreground and lets
 * a queued stop run. Notification controls pass through a forwarding player that checks the view
 * model's age-restriction mode before it seeks or toggles playback. Android Auto clients browse
 * one root that lists the view model's items as playable entries. The poster is cached in a field,
 * loaded on demand, and its dominant colour tints the notification.
 */
package ru.pelraro.channel.presentationlayer.services

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.palette.graphics.Palette
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Channels
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.models.BackgroundViewModel

class BackgroundPlayService : AbstractMediaService<BackgroundViewModel>() {
    companion object {
        private const val TAG = "BackgroundPlayService"

        // Android Auto client packages that may browse this service
        private const val AUTO_CLIENT_PACKAGE = "com.google.android.projection.gearhead"
        private const val AUTO_CLIENT_PACKAGE_PHONE_SCREEN = "com.google.android.projection.gearhead.phonescreen"
        private const val MEDIA_SERVICE_ROOT_AUTO = "auto"

        private const val ACTION_NEXT = "ru.pelraro.channel.BACKGROUND_PLAY.NEXT"
        private const val ACTION_CANCEL = "ru.pelraro.channel.BACKGROUND_PLAY.CANCEL"

        /**
         * The static start and stop helpers and the notification listener share this controller,
         * so a stop from any of them waits until the notification has been posted.
         */
        private val serviceController = ForegroundServiceController(
                Intent("ru.pelraro.channel.BACKGROUND_PLAY")
                        .setPackage("ru.pelraro.channel")
        )

        protected fun getController() = serviceController

        fun start(context: Context) {
            getController().start(context)
        }

        fun stop(context: Context) {
            getController().stop(context)
        }

    }

    /**
     * Built from the application context the first time DescriptionAdapter needs an image.
     */
    protected val mImageSetter by lazy { ImageSetter.from(applicationContext) }

    /**
     * Null until the first start command.
     */
    protected var notificationManager: PlayerNotificationManager? = null
        private set

    /**
     * Cached poster for the notification; clearing it makes the next icon request load the image
     * again.
     */
    var largeIcon: Bitmap? = null
        private set

    /**
     * Stores the bitmap and retints the notification from it; null resets the tint to white.
     */
    protected fun updateLargeIcon(bitmap: Bitmap?) {
        largeIcon = bitmap
        applyPalette(bitmap)
    }

    /**
     * Backs the cancel action; the final stop goes through the controller, which holds it back
     * while a start is still in flight.
     */
    protected fun stopPlayback() {
        requireViewModel().pausePlayback()
        requireViewModel().release()
        stop(applicationContext)
    }

    /**
     * Palette runs asynchronously, so the tint changes later; a missing or recycled bitmap gives
     * white, and so does an image with no dominant swatch.
     */
    protected fun applyPalette(bitmap: Bitmap?) {
        if (bitmap == null || bitmap.isRecycled) {
            notificationManager?.setColor(Color.WHITE)
        } else {
            Palette.from(bitmap).generate {
                val color = it?.getDominantColor(Color.WHITE) ?: Color.WHITE
                notificationManager?.setColor(color)
            }
        }
    }

    protected fun clearLargeIcon() {
        largeIcon = null
    }

    protected fun showAgeRestriction() {
        Toast.makeText(applicationContext, R.string.text_age_restriction_notification, Toast.LENGTH_LONG).show()
    }

    override fun createViewModel() = BackgroundViewModel()

    override fun onBind(intent: Intent?): IBinder? {
        // Runs on every bind attempt, including those the base class then refuses.
        requireViewModel().refresh()
        return super.onBind(intent)
    }

    override
    fun onCreate() {
        super.onCreate()
        requireViewModel().resumeSound()
        // The token comes from the view model's session, so the lazy view model is created here at
        // the latest.
        sessionToken = requireViewModel().sessionToken
    }

    override
    fun onDestroy() {
        // Detaches the forwarding player so the manager stops updating the notification for a
        // service that is going away.
        notificationManager?.setPlayer(null)
        requireViewModel().onPause()

        clearLargeIcon()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot? {
        // Only the two Auto packages get a root; a null root refuses every other client.
        return when (clientPackageName) {
            AUTO_CLIENT_PACKAGE,
            AUTO_CLIENT_PACKAGE_PHONE_SCREEN -> MediaBrowserServiceCompat.BrowserRoot(MEDIA_SERVICE_ROOT_AUTO, null)
            else -> null
        }
    }

    override fun onLoadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>) {
        // Any parent other than the auto root, such as a child id, gets an empty list.
        if (parentId != MEDIA_SERVICE_ROOT_AUTO) {
            result.sendResult(listOf())
            return
        }

        result.sendResult(
                requireViewModel().autoItems.map {
                    MediaDescriptionCompat.Builder().apply {
                        setTitle(it.title)
                        setMediaId(it.mediaId.toString())
                        setIconUri(it.icon)
                    }.build()
                }.map {
                    MediaBrowserCompat.MediaItem(
                            it,
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                    )
                }
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, including repeats.
        requireViewModel().start(Screens.notification)

        // One manager for the service's life: a later start command keeps the one it has.
        if (notificationManager == null) notificationManager = BackgroundNotificationManager(
                this,
                Channels.BACKGROUND.name,
                Channels.BACKGROUND.id,
                DescriptionAdapter(),
                NotificationListener(),
                CustomActionProvider()
        )
        notificationManager?.apply {
            // Skipped while the view model has no session token.
            requireViewModel().sessionToken?.let {
                setMediaSessionToken(it)
            }

            // Notification controls reach the player through PlayerEventListener so
            // age-restricted content can be blocked. Rewind and fast-forward step by the player's
            // increments (fast-forward 15 s).
            setUsePlayPauseActions(true)
            setColorized(true)
            setUseStopAction(false)

            // Each start command wraps the view model's player in a new forwarding player.
            setPlayer(PlayerEventListener(requireViewModel().exoPlayer))
            setUseChronometer(true)
        }

        RemoteLogHolder.main.log(TAG, "onStartCommand")

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The player the notification drives. Repeat-mode, shuffle and stop are accepted without
     * reaching the player.
     */
    inner class PlayerEventListener(player: Player) : ForwardingPlayer(player) {
        /**
         * Every seek from the notification ends here, seekForward and seekBack included, so one
         * age check covers all of them.
         */
        override fun seekTo(windowIndex: Int, positionMs: Long) {
            if (mViewModel.playerMode.value == PlayerModes.AGE_RESTRICTION) {
                showAgeRestriction()
            } else {
                requireViewModel().seekTo(windowIndex, positionMs)
            }
        }

        override fun seekForward() = seekTo(currentMediaItemIndex, currentPosition + seekForwardIncrement)

        /**
         * Clamped at 0: at 3 000 ms with a 5 000 ms back increment the target is 0, not -2 000.
         */
        override fun seekBack() = seekTo(currentMediaItemIndex, maxOf(0, currentPosition - seekBackIncrement))

        /**
         * play and pause both route here, so every play/pause control gets the same age check.
         */
        override fun setPlayWhenReady(playRequested: Boolean) {
            if (mViewModel.playerMode.value == PlayerModes.AGE_RESTRICTION) {
                showAgeRestriction()
            } else {
                requireViewModel().togglePlayback(playRequested)
            }
        }

        override fun play() = setPlayWhenReady(true)

        override fun pause() = setPlayWhenReady(false)

        override fun setRepeatMode(repeatMode: Int) {
        }

        override fun setShuffleModeEnabled(flag: Boolean) {
        }

        override fun stop() {
        }
    }

    inner class DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
            val currentLargeIcon = largeIcon
            // A cached bitmap that is not recycled is returned at once; otherwise a load starts,
            // null is returned, and the manager gets the image later through the callback.
            if (currentLargeIcon != null && !currentLargeIcon.isRecycled) {
                return currentLargeIcon
            }

            mImageSetter.loadImage(
                    requireViewModel().currentItem?.posterOrPreview?.getSmallestUrl().orEmpty(),
                    {
                        updateLargeIcon(it)
                        // largeIcon was just set from the loaded image, so the callback receives
                        // that same bitmap.
                        callback.onBitmap(largeIcon!!)
                    },
                    {
                        // On failure the tint falls back to white and largeIcon stays null, so the
                        // next icon request tries the load again.
                        updateLargeIcon(null)
                    }
            )
            return null
        }

        override fun getCurrentContentTitle(player: Player): String {
            // Blank when there is no current item or no cached title.
            return requireViewModel().currentItem?.getCachedTitle() ?: ""
        }

        override fun getCurrentContentText(player: Player): String? {
            return requireViewModel().currentItem?.content?.description
        }

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return buildContentIntent(this@BackgroundPlayService)
        }

        protected fun buildContentIntent(context: Context): PendingIntent {
            // An implicit intent matched by action and limited to this app's package, so tapping
            // the notification opens the activity that handles that action.
            val deeplinkIntent = Intent()
            deeplinkIntent.action = "ru.pelraro.channel.APPLICATION"
            deeplinkIntent.`package` = context.packageName
            return PendingIntent.getActivity(context, 0, deeplinkIntent, 0)
        }
    }

    inner class NotificationListener : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
            RemoteLogHolder.main.log(TAG, "startForeground")

            // Runs on each post, updates included; after the promotion the controller is told that
            // startup is over, so a stop queued during it now calls stopSelf.
            startForeground(notificationId, notification)
            getController().onServiceFinished(this@BackgroundPlayService)
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            RemoteLogHolder.main.log(TAG, "onCancel")
            // Goes through the controller, so a dismissal during startup is held back rather than
            // lost.
            stop(applicationContext)
        }
    }

    inner class CustomActionProvider : PlayerNotificationManager.CustomActionReceiver {

        override fun getCustomActions(player: Player): List<String> {
            val actions = mutableListOf<String>()

            // Next shows only while the view model reports a next item; cancel is always added,
            // and added last.
            if (requireViewModel().hasNextItem()) {
                actions.add(ACTION_NEXT)
            }

            actions.add(ACTION_CANCEL)
            return actions
        }

        override fun onCustomAction(player: Player, action: String, intent: Intent) {
            when (action) {
                ACTION_NEXT -> {
                    // Dropping the cached poster makes the next notification update load the new
                    // item's image.
                    clearLargeIcon()
                    requireViewModel().skipToNext()

                    // If the new item puts the player into age-restriction mode, playback is
                    // switched off.
                    if (mViewModel.playerMode.value == PlayerModes.AGE_RESTRICTION) {
                        requireViewModel().togglePlayback(false)
                    }
                }
                ACTION_CANCEL -> stopPlayback()
            }
        }

        /**
         * Both actions are built up front; getCustomActions picks which ones show and in what
         * order.
         */
        override fun createCustomActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> {
            val actions = mutableMapOf<String, NotificationCompat.Action>()

            actions[ACTION_NEXT] = NotificationCompat.Action(
                    R.drawable.exo_notification_next,
                    context.getString(R.string.exo_controls_next_description),
                    createActionPendingIntent(ACTION_NEXT, context, instanceId)
            )

            actions[ACTION_CANCEL] = NotificationCompat.Action(
                    R.drawable.ic_close_black,
                    context.getString(R.string.app_background_cancel),
                    createActionPendingIntent(ACTION_CANCEL, context, instanceId)
            )

            return actions
        }

        protected fun createActionPendingIntent(action: String, context: Context, instanceId: Int): PendingIntent {
            // The package keeps the broadcast inside the app, and the instance id extra lets the
            // manager ignore intents from an earlier instance.
            val intent = Intent(action).setPackage(context.packageName)
            intent.putExtra(PlayerNotificationManager.EXTRA_INSTANCE_ID, instanceId)
            // With instanceId as the request code and FLAG_UPDATE_CURRENT, the same action's
            // pending intent is updated in place rather than duplicated.
            return PendingIntent.getBroadcast(
                    context,
                    instanceId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

}
