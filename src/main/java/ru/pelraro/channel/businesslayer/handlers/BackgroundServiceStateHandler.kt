/*
 * Holds the observable BackgroundServiceState, starting as INACTIVE, with no logic beyond
 * ObservableState.
 */
package ru.pelraro.channel.businesslayer.handlers

import ru.pelraro.channel.businesslayer.player.BackgroundServiceState
import ru.pelraro.channel.misc.states.ObservableState

class BackgroundServiceStateHandler : ObservableState<BackgroundServiceState>(BackgroundServiceState.INACTIVE)
