/*
 * Handles prepare requests from media controllers by handing them to MediaManager. A media id is
 * loaded directly, an empty search loads a fixed item, and a non-empty search only reports a
 * search error. onPrepare and onPrepareFromUri do nothing. onCommand returns true, so every custom
 * command counts as handled. The playWhenReady flag is ignored everywhere.
 */
package ru.pelraro.channel.businesslayer.mediasession

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import ru.pelraro.channel.businesslayer.managers.MediaManager

class PlaybackPreparer(private val mediaManager: MediaManager) : MediaSessionConnector.PlaybackPreparer {
	override fun getSupportedPrepareActions(): Long {
		return SUPPORTED_ACTIONS
	}

	override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
		return true
	}

	override fun onPrepare(playWhenReady: Boolean) {
	}

	override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
		if(query.isEmpty()) {
			// an empty query loads a fixed default item
			mediaManager.load("54")
		} else {
			// searching is not supported, report a search error
			mediaManager.mediaSessionHandler.setSearchError()
		}
	}

	override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
		// Here we receive the media id which we should play
		mediaManager.load(mediaId);
	}

	override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {

	}

	companion object {
		/**
		 * Only media-id and search prepare/play actions are advertised, so URI requests are not
		 * offered to controllers.
		 */
		private const val SUPPORTED_ACTIONS = (
				PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
						or PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH
						or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
						or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
				)
	}
}
