/*
 * Why an ad finished: normally, with nothing to show, or with an error.
 */
package ru.pelraro.channel.businesslayer.advertise

enum class AdCompleteReasons {
    NORMAL,
    EMPTY,
    ERROR
}
