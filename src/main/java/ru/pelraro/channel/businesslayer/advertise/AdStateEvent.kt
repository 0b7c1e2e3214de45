/*
 * Open ad event holding an AdStates value; start events subclass it.
 */
package ru.pelraro.channel.businesslayer.advertise

open class AdStateEvent(val state: AdStates) : AdEvent()
