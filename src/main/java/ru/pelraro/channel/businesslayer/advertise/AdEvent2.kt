/*
 * Sealed root of the ad event types that handler listeners receive.
 */
package ru.pelraro.channel.businesslayer.advertise

sealed class AdEvent2
