/*
 * Ad event that marks the start of an ad phase.
 */
package ru.pelraro.channel.businesslayer.advertise

class AdStartEvent(state: AdStates) : StateEvent(state)
