package ru.pelraro.channel.businesslayer.mediasession

import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Player
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.PlayerActions

/**
 * The player the media session drives: its commands go through MediaManager (ads, playlist)
 * instead of straight to the ExoPlayer.
 */
class ControlDispatcherImplementation(player: Player, private val mediaManager: MediaManager) : ForwardingPlayer(player) {
	/**
	 * windowIndex is ignored; seeking always goes to MediaManager for the current item.
	 */
	override fun seekTo(windowIndex: Int, positionMs: Long) {
		mediaManager.seekTo(positionMs)
	}

	override fun seekTo(positionMs: Long) = seekTo(currentMediaItemIndex, positionMs)

	/**
	 * Repeat mode changes are not dispatched.
	 */
	override fun setRepeatMode(repeatMode: Int) {
	}

	override fun setShuffleModeEnabled(shuffleModeEnabled: Boolean) {
	}

	override fun setPlayWhenReady(playWhenReady: Boolean) {
		if (playWhenReady) {
			mediaManager.handleAction(PlayerActions.play)
		} else if (!playWhenReady) {
			mediaManager.handleAction(PlayerActions.pause)
		}
	}

	override fun play() = setPlayWhenReady(true)

	override fun pause() = setPlayWhenReady(false)

	/**
	 * Pauses: stop keeps the item.
	 */
	override fun stop() {
		mediaManager.handleAction(PlayerActions.pause)
	}
}
