/*
 * Holds the observable AndroidAutoState, starting as INACTIVE, with no logic beyond
 * ObservableState.
 */
package ru.pelraro.channel.businesslayer.handlers

import ru.pelraro.channel.businesslayer.player.AndroidAutoState
import ru.pelraro.channel.misc.states.ObservableState

class AndroidAutoStateHandler : ObservableState<AndroidAutoState>(AndroidAutoState.INACTIVE)
