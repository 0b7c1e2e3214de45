/*
 * Records each ACRA crash report as a "crash" event with an empty payload, then sends every queued
 * event as one batch. The report's own content is never read.
 */
package ru.pelraro.channel.xray.datalayer.acra

import android.content.Context
import org.acra.data.CrashReportData
import org.acra.sender.ReportSender
import ru.pelraro.channel.xray.XRayCore
import ru.pelraro.channel.xray.delivery.BatchSender
import ru.pelraro.channel.xray.delivery.EventStorage

class XRayAcraSender(private val accessor: BatchSender, private val storage: EventStorage) : ReportSender {

    override fun send(context: Context, errorContent: CrashReportData) {
        storage.addEvent("crash", EMPTY_PAYLOAD, "smotri_android_crashes", XRayCore.getGlobalParams())

        val batch = storage.drain()
        // If sending throws, the drained batch goes back into storage so those events are not
        // lost.
        runCatching { accessor.send(batch) }
            .onFailure { storage.restore(batch) }
    }

    companion object {
        private val EMPTY_PAYLOAD: Map<String, Any> = emptyMap()
    }

}
