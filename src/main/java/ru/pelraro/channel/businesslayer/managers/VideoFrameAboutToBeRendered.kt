/*
 * Passes each frame's position in milliseconds first to updateProgress, then to onFrameTime.
 */
package ru.pelraro.channel.businesslayer.managers

import com.google.android.exoplayer2.SimpleExoPlayer

internal fun MediaManager.VideoAdvertiseBridgeListener.onVideoFrameAboutToBeRendered(player: SimpleExoPlayer, positionInMillis: Long) {
  updateProgress(player, positionInMillis)
  onFrameTime(positionInMillis)
}
