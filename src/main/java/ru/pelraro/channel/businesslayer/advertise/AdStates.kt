package ru.pelraro.channel.businesslayer.advertise

/**
 * Possible ads state for client app
 */
enum class AdStates {
    /**
     * NONE means no ad is playing. The others mark which ad slot is active.
     */
    NONE,
    PREROLL,
    MIDROLL,
    POSTROLL
}
