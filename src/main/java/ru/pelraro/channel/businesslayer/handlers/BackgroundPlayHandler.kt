/*
 * Starts and stops BackgroundPlayService with the held context; start always returns true, so
 * callers never see a failure.
 */
package ru.pelraro.channel.businesslayer.handlers

import android.content.Context
import ru.pelraro.channel.presentationlayer.services.BackgroundPlayService

class BackgroundPlayHandler(private val context: Context) : BackgroundPlayControl {
    override fun start(): Boolean {
        BackgroundPlayService.start(context)
        return true
    }

    override fun stop() {
        BackgroundPlayService.stop(context)
    }

}
