/*
 * Reacts to the app moving between foreground and background by reconfiguring the shared
 * MediaManager's handlers and player. Only the foreground and background states change that setup.
 * Every state, including any other, then refreshes the player volume and the video advert.
 */
package ru.pelraro.channel.businesslayer.managers

import ru.pelraro.channel.businesslayer.ApplicationStates
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.player.PipState
import ru.pelraro.channel.businesslayer.player.SoundState

internal class ApplicationStateListener(private val manager: MediaManager) : (ApplicationStates) -> Unit {

  override fun invoke(state: ApplicationStates) {
    // True while content is playing or an ad is in progress
    fun isPlaybackOrAdActive() = manager.player.isPlaybackActive || !manager.advertiseHandler.isState(AdStates.NONE)

    when (state) {
      ApplicationStates.foreground -> {
        with(manager) {
          resetHandler.isEnabled = false
          // History is recorded only when nothing is playing, and before isHistoryEnabled is
          // cleared on the next line.
          if (!isPlaybackOrAdActive()) historyTracker.track(history)
          isHistoryEnabled = false
          applicationModeCollector.reset()
          player.setVideoEnabled(true)
          backgroundHandler.stop()
        }
      }
      ApplicationStates.background -> {
        with(manager) {
          player.setVideoEnabled(false)
          val isSoundOn = with(soundStateHandler) {
            matches(SoundState.NORMAL) && !manager.isVolumeZero()
          }

          // Audio continues in the background only if content or an ad is active, sound is normal
          // with non-zero volume, and picture-in-picture is inactive. For example, zero volume
          // makes this false, so the reset handler is enabled.
          val playInBackground = isPlaybackOrAdActive() && isSoundOn && pipState.matches(PipState.INACTIVE)

          if (playInBackground) backgroundHandler.start()

          resetHandler.isEnabled = !playInBackground
        }
      }
      else -> Unit
    }

    // Runs after the when for every state, so the volume reflects the settings just changed.
    manager.updatePlayerVolume()

    manager.updateVideoAdvertise()
  }

}
