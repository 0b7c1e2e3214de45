package ru.pelraro.channel.businesslayer.mediasession

import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerActions

class ControlDispatcherImplementation(private val mediaManager: MediaManager) : ControlDispatcher {
	/**
	 * windowIndex is ignored; seeking always goes to MediaManager for the current item.
	 */
	override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
		mediaManager.seekTo(positionMs)
		return true
	}

	/**
	 * Repeat mode changes are reported as not dispatched.
	 */
	override fun dispatchSetRepeatMode(player: Player, repeatMode: Int): Boolean {
		return false
	}

	override fun b(player: Player, shuffleModeEnabled: Boolean): Boolean {
		return false
	}

	override fun c(player: Player, playWhenReady: Boolean): Boolean {
		if (playWhenReady) {
			mediaManager.handleAction(PlayerActions.play)
		} else if (!playWhenReady) {
			mediaManager.handleAction(PlayerActions.pause)
		}
		return true
	}

	/**
	 * Pauses whatever playWhenReady is.
	 */
	override fun a(player: Player, playWhenReady: Boolean): Boolean {
		mediaManager.handleAction(PlayerActions.pause)
		return true
	}
}
