/*
 * Stands in for the Amplitude Android SDK's Amplitude (com.amplitude:android-sdk, served by no
 * registry): getInstance gives the one default AmplitudeClient.
 */
package com.amplitude.api

object Amplitude {
    private val instance = AmplitudeClient()

    @JvmStatic
    fun getInstance(): AmplitudeClient = instance
}
