package ru.pelraro.channel.businesslayer.mediasession

import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerModes

class QueueNavigatorImplementation(private val mediaManager: MediaManager) : MediaSessionConnector.QueueNavigator {
	override fun onSkipToQueueItem(player: Player, controlDispatcher: ControlDispatcher, id: Long) {
		mediaManager.moveTo(id, true)
	}

	/**
	 * Returns -1 when the playlist has no current item.
	 */
	override fun c(player: Player?): Long {
		val current = mediaManager.playlist.current()
		return current?.getContentId() ?: -1
	}

	override fun d(player: Player) {
	}

	override fun a(player: Player) {
	}

	/**
	 * Custom commands are reported as not handled.
	 */
	override fun onCommand(player: Player, controlDispatcher: ControlDispatcher, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
		return false
	}

    /**
     * For example, with a next item but no previous one, this returns SKIP_TO_NEXT |
     * SKIP_TO_QUEUE_ITEM. During ads it returns 0.
     */
    override fun b(player: Player): Long {
        var actions: Long = 0
		if(mediaManager.playerModeHandler.isActive(PlayerModes.ADVERTISE)) {
			return actions;
		}
        if (mediaManager.playlist.hasNext()) {
			actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        }
        if (mediaManager.playlist.hasPrevious()) {
			actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        // Jumping to a queue item is offered whenever ads are not active, even with a single-item
        // playlist.
        return actions or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
    }

    /**
     * controlDispatcher is bypassed; the action goes straight to MediaManager.
     */
    override fun b(player: Player, controlDispatcher: ControlDispatcher) {
        mediaManager.handleAction(PlayerActions.prev)
    }

    override fun a(player: Player, controlDispatcher: ControlDispatcher) {
        mediaManager.handleAction(PlayerActions.next)
    }
}
