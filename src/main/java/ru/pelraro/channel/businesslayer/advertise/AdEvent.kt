/*
 * Sealed root of ad events; subclasses must share this module and package.
 */
package ru.pelraro.channel.businesslayer.advertise

sealed class AdEvent
