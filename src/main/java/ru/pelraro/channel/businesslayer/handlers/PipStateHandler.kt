/*
 * Holds the observable PipState, starting as INACTIVE, with no logic beyond ObservableState.
 */
package ru.pelraro.channel.businesslayer.handlers

import ru.pelraro.channel.businesslayer.player.PipState
import ru.pelraro.channel.misc.states.ObservableState

class PipStateHandler : ObservableState<PipState>(PipState.INACTIVE)
