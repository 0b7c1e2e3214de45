/*
 * Adapts an SDK banner object to AdBanner. On each call it reads the skippable flag, the skip
 * offset and the caption straight from the wrapped source.
 */
package ru.pelraro.channel.features.advertise.ad

import ru.pelraro.channel.businesslayer.advertise.AdBanner

class MyTargetStats(source: com.my.target.b1.a.b) : AdBanner() {

    private val source: com.my.target.b1.a.b

    init {
        this.source = source
    }

    override fun isSkippable(): Boolean {
        return source.a
    }

    override fun getSkipOffset(): Float {
        return source.b
    }

    override fun getCaption(): String {
        return source.c
    }
}
