/*
 * State event marking that an ad started, holding the given state.
 */
package ru.pelraro.channel.businesslayer.advertise

class AdStartedEvent(state: AdStates) : AdStateEvent(state)
