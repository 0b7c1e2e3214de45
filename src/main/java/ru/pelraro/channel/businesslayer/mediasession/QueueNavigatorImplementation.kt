/*
 * Serves the connector's queue navigation by reading and driving MediaManager's playlist. The
 * active queue id is the current item's contentId, skip-to-item moves to that id, and
 * next/previous go through MediaManager's action handler. The advertised actions are recomputed
 * from the playlist and player mode each time the connector asks. Custom commands are never
 * claimed.
 */
package ru.pelraro.channel.businesslayer.mediasession

import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerModes

class QueueNavigatorImplementation(private val mediaManager: MediaManager) : MediaSessionConnector.QueueNavigator {
	override fun onSkipToQueueItem(player: Player, id: Long) {
		mediaManager.moveTo(id, true)
	}

	override fun getActiveQueueItemId(player: Player?): Long {
		val current = mediaManager.playlist.currentItem()
		// With no current item the active id is -1.
		return current?.contentId ?: -1
	}

	override fun onCurrentMediaItemIndexChanged(player: Player) {
	}

	override fun onTimelineChanged(player: Player) {
	}

	override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
		return false
	}

    override fun getSupportedQueueNavigatorActions(player: Player): Long {
        var actions: Long = 0
		// During ads no actions are offered, not even skip-to-queue-item. Otherwise, with hasNext
		// true and hasPrevious false, the mask is SKIP_TO_NEXT | SKIP_TO_QUEUE_ITEM.
		if(mediaManager.playerModeHandler.isState(PlayerModes.ADVERTISE)) {
			return actions;
		}
        if (mediaManager.playlist.hasNext()) {
			actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        }
        if (mediaManager.playlist.hasPrevious()) {
			actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        return actions or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
    }

    /**
     * The action goes straight to MediaManager.
     */
    override fun onSkipToPrevious(player: Player) {
        mediaManager.handleAction(PlayerActions.prev)
    }

    override fun onSkipToNext(player: Player) {
        mediaManager.handleAction(PlayerActions.next)
    }
}
