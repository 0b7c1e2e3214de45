/*
 * Configures the XRayCore singleton at provider creation with an in-memory store and an HTTP
 * sender built from two string resources. An empty resource throws, which XRayProvider.onCreate
 * logs, and the core stays unconfigured.
 */
package ru.pelraro.channel.xray

import ru.pelraro.channel.xray.delivery.DefaultBatchSender
import ru.pelraro.channel.xray.delivery.InMemoryStorage

class XRayInitializer : XRayProvider("XRay") {
    override fun initialize() {
        val project = context!!.getString(R.string.xray_project)
        val batchUrl = context!!.getString(R.string.xray_batch_url)

        if (project.isEmpty()) error("xray_project resource is empty")
        if (batchUrl.isEmpty()) error("xray_batch_url resource is empty")

        val accessor = DefaultBatchSender(batchUrl)
        val storage = InMemoryStorage(project)
        XRayCore.getInstance().configure(context!!, storage, accessor)
    }
}
