/*
 * Builds the media session metadata (title, duration, artwork) from the item and player mode that
 * the MediaInfoProvider reports. Artwork is loaded asynchronously. When getMetadata has no bitmap
 * for the current item it starts loadImage. The load callback caches the item and bitmap pair in
 * lastLoaded and asks the connector to invalidate the metadata. The connector's next getMetadata
 * call then picks up the bitmap. Only one pair is cached, so switching items starts a new load.
 */
package ru.pelraro.channel.businesslayer.mediasession

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import ru.pelraro.channel.businesslayer.R
import ru.pelraro.channel.businesslayer.helpers.ImageLoader
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.objects.video.PlaylistItem

class MediaMetadataProviderImplementation(
		private val context: Context,
		protected val mediaSessionConnector: MediaSessionConnector,
		private val mediaInfoProvider: MediaMetadataProviderImplementation.MediaInfoProvider?
) : MediaSessionConnector.MediaMetadataProvider {
	protected var lastLoaded = Pair<PlaylistItem?, Bitmap?>(null, null)
	private val imageLoader: ImageLoader = ImageLoader.get(context)

	fun loadImage(playlistItem: PlaylistItem) {
		// Items with no poster or preview URL get no artwork and no callback. The error callback
		// is empty, so a failed load is silent, and the next getMetadata call requests the image
		// again.
		val url = playlistItem.posterOrPreview?.getSmallestUrl() ?: return
		imageLoader.loadImage(url,
				context.resources.getDimensionPixelSize(R.dimen.android_auto_image_size),
				{ bitmap ->
					lastLoaded = Pair(playlistItem, bitmap)
					mediaSessionConnector.invalidateMediaSessionMetadata()
				},
				{ })
	}

	override fun getMetadata(player: Player): MediaMetadataCompat {
		val item = mediaInfoProvider?.currentItem
		// With no provider, both the item and the mode are null. The else branch then yields a
		// null title.
		val title = when (mediaInfoProvider?.playerModes) {
			PlayerModes.ADVERTISE -> {
				context.getString(R.string.media_session_advertise)
			}
			PlayerModes.AGE_RESTRICTION -> {
				context.getString(R.string.media_session_age_restriction, item?.getCachedTitle())
			}
			else -> {
				item?.getCachedTitle()
			}
		}
		val mediaMetadataBuilder = MediaMetadataCompat.Builder()
		mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        if(item != null) {
            mediaMetadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, item.metadata.duration)
		    if (lastLoaded.first == item) {
			    val lastBitmap = lastLoaded.second
			    if (lastBitmap == null || !lastBitmap.isRecycled) {
				    mediaMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, lastLoaded.second)
			    } else {
				    // Bitmap was recycled and must be re-downloaded
				    loadImage(item)
			    }
		    } else {
			    // will notify when ready
			    loadImage(item)
		    }
        }
		return mediaMetadataBuilder.build()
	}

	interface MediaInfoProvider {
		val currentItem: PlaylistItem?
		val playerModes: PlayerModes?
	}
}
