/*
 * Holds the observable SoundState, starting as SILENT; unmute moves SILENT to NORMAL and leaves
 * any other state unchanged.
 */
package ru.pelraro.channel.businesslayer.handlers

import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.misc.states.ObservableState

class SoundStateHandler : ObservableState<SoundState>(SoundState.SILENT) {
    fun unmute() {
        if (isState(SoundState.SILENT)) {
            setState(SoundState.NORMAL)
        }
    }
}
