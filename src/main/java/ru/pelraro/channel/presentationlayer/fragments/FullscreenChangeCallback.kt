/*
 * Forwards each fullscreen on or off change to a layout strategy so it refreshes its screen state.
 */
package ru.pelraro.channel.presentationlayer.fragments

internal class FullscreenChangeCallback(private val strategy: AbstractVideoFragment<*>.LayoutStrategy) : (Boolean) -> Unit {
  override fun invoke(isFullscreen: Boolean) {
    strategy.refreshScreenState(isFullscreen)
  }
}
