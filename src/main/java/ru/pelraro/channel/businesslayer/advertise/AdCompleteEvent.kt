/*
 * Event sent when an ad phase ends, with banners shown, reason and optional message.
 */
package ru.pelraro.channel.businesslayer.advertise

class AdCompleteEvent(state: AdStates,
                      val shownAds: Int,
                      val reason: AdCompleteReasons,
                      val message: String?)
    : StateEvent(state)
