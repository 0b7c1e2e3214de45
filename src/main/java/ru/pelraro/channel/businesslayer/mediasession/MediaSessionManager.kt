/*
 * Owns a MediaSessionCompat and its MediaSessionConnector, and wires the dispatcher, queue
 * navigator, preparer and metadata provider into them. The session is created in the constructor,
 * but the components reach the connector only after initialize stores them and calls
 * attachToConnector. release tears the session down and nulls both fields. A later setActive
 * recreates the session and rewires it from the stored components, so initialize must have run
 * first for the new session to get them. updatePlayerMode and the error setters act on whatever
 * connector currently exists and do nothing after release.
 */
package ru.pelraro.channel.businesslayer.mediasession

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.businesslayer.player.PlayerModes

class MediaSessionManager(private val context: Context) {
	private var controlDispatcher: ControlDispatcherImplementation? = null
	private var queueNavigator: QueueNavigatorImplementation? = null
	private var playbackPreparer: PlaybackPreparer? = null
	private var mediaInfoProvider: MediaMetadataProviderImplementation.MediaInfoProvider? = null

	private var mediaSession: MediaSessionCompat? = null
	private var mediaSessionConnector: MediaSessionConnector? = null

	init {
		createSession()
	}

	fun attachToConnector() {
		val connector = mediaSessionConnector
		if(connector != null) {
			// The player goes in wrapped in the dispatcher, whose rules its commands follow.
			connector.setPlayer(controlDispatcher)
			connector.setQueueNavigator(queueNavigator)
			connector.setPlaybackPreparer(playbackPreparer)
			// A new metadata provider is built on each attach because it holds the current
			// connector, which it uses for invalidation.
			connector.setMediaMetadataProvider(MediaMetadataProviderImplementation(context, connector, mediaInfoProvider))
		}
	}

	fun release() {
		// The player is detached first and the session released after. Both fields are then nulled
		// so that setActive knows to rebuild.
		mediaSessionConnector?.setPlayer(null)
		mediaSession?.release()
		mediaSession = null
		mediaSessionConnector = null
	}

	protected fun createSession() {
		mediaSession = MediaSessionCompat(context, "MediaSessionManager")
		mediaSessionConnector = MediaSessionConnector(mediaSession!!)
	}

	val sessionToken: MediaSessionCompat.Token?
		get() = mediaSession?.sessionToken

	fun clearError() {
		mediaSessionConnector?.setCustomErrorMessage(null)
	}

	fun setDefaultError() {
		mediaSessionConnector?.setCustomErrorMessage(context.resources.getString(R.string.auto_default_error), 0)
	}

	fun setSearchError() {
		mediaSessionConnector?.setCustomErrorMessage(context.resources.getString(R.string.auto_search_error), 0)
	}

	fun initialize(controlDispatcherImplementation: ControlDispatcherImplementation,
				   queueNavigatorImplementation: QueueNavigatorImplementation,
				   playbackPreparer: PlaybackPreparer,
				   mediaInfoProvider: MediaMetadataProviderImplementation.MediaInfoProvider
	) {
		this.controlDispatcher = controlDispatcherImplementation
		this.queueNavigator = queueNavigatorImplementation
		this.playbackPreparer = playbackPreparer
		this.mediaInfoProvider = mediaInfoProvider

		attachToConnector()
	}

	fun setActive(active: Boolean) {
		if (mediaSession == null) {
			createSession()
			attachToConnector()
		}
		mediaSession?.isActive = active
	}

	fun updatePlayerMode(playerMode: PlayerModes) {
		when (playerMode) {
			PlayerModes.ADVERTISE -> {
				// During ads the action mask is 0, so controllers can't use play, pause, seek or
				// stop. Any other mode restores the seven actions in AVAILABLE_ACTIONS.
				mediaSessionConnector?.setEnabledPlaybackActions(0)
			}
			else -> {
				mediaSessionConnector?.setEnabledPlaybackActions(AVAILABLE_ACTIONS)
			}
		}
	}

	companion object {
		private const val AVAILABLE_ACTIONS = (
				PlaybackStateCompat.ACTION_PLAY
						or PlaybackStateCompat.ACTION_PAUSE
						or PlaybackStateCompat.ACTION_PLAY_PAUSE
						or PlaybackStateCompat.ACTION_SEEK_TO
						or PlaybackStateCompat.ACTION_REWIND
						or PlaybackStateCompat.ACTION_FAST_FORWARD
						or PlaybackStateCompat.ACTION_STOP)
	}
}
