/*
 * Base for an ad banner that reports skippability, skip offset and caption.
 */
package ru.pelraro.channel.businesslayer.advertise

abstract class AdBanner {
    abstract fun isSkippable(): Boolean

    abstract fun getSkipOffset(): Float

    abstract fun getCaption(): String

}
