/*
 * An ACRA sender factory that builds an XRayAcraSender. Its batch sender uses the xray_batch_url
 * string resource, and its in-memory storage is constructed with the xray_project string resource.
 */
package ru.pelraro.channel.xray.datalayer.acra

import android.content.Context
import org.acra.config.CoreConfiguration
import org.acra.sender.ReportSender
import org.acra.sender.ReportSenderFactory
import ru.pelraro.channel.xray.R
import ru.pelraro.channel.xray.delivery.DefaultBatchSender
import ru.pelraro.channel.xray.delivery.InMemoryStorage

class XRayAcraSenderFactory : ReportSenderFactory {

    /**
     * Returning true unconditionally keeps this sender active whatever the ACRA configuration
     * holds.
     */
    override fun enabled(config: CoreConfiguration) = true

    override fun create(context: Context, config: CoreConfiguration): ReportSender {
        val sender = DefaultBatchSender(context.getString(R.string.xray_batch_url))
        return XRayAcraSender(
            accessor = sender,
            storage = InMemoryStorage(context.getString(R.string.xray_project))
        )
    }
}
