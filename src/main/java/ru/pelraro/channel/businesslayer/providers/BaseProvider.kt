package ru.pelraro.channel.businesslayer.providers

/**
 * A provider of one piece of the app's state.
 */
interface BaseProvider
