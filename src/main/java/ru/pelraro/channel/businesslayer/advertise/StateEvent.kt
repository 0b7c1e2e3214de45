/*
 * Ad event that carries the phase it refers to; start and complete events extend it.
 */
package ru.pelraro.channel.businesslayer.advertise

open class StateEvent(val state: AdStates) : AdEvent2()
