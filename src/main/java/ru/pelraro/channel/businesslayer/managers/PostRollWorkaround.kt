package ru.pelraro.channel.businesslayer.managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.objects.video.PlaylistItem

// Resumes playback if the same video is still current and no post-roll is showing after the delay
internal suspend fun MediaManager.postRollWorkaround(video: PlaylistItem) {
  // Waits MediaManager.timeout first, so the check sees the state after that delay.
  delay(MediaManager.timeout)
  // The comparison and playIfPossible run on the main thread.
  withContext(Dispatchers.Main) {
    if (video == player.currentItem && !advertiseHandler.isState(AdStates.POSTROLL)) playIfPossible()
  }
}
