package ru.pelraro.channel.businesslayer.managers

import com.google.android.exoplayer2.y0

/**
 * Reports the same position to both steps: progress first, then frame time.
 */
internal fun MediaManager.VideoAdvertiseBridgeListener.onVideoFrameAboutToBeRendered(player: y0, positionInMillis: Long) {
  updateProgress(player, positionInMillis)
  onFrameTime(positionInMillis)
}
