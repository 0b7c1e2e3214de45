/*
 * Stands in for the XRay telemetry collector (R.string.xray_batch_url) in runs and tests: takes
 * the JSON event batches that HttpBatchSender posts and keeps them in memory, so a test can read
 * what arrived; while marked unavailable it answers 503, as a collector outage would.
 */
package stubs.server

import com.google.gson.JsonObject

class XRayCollector : StubApi {
    /** Every batch accepted, oldest first. */
    val batches: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    @Volatile var unavailable = false
    /** Batches refused while unavailable. */
    @Volatile var refused = 0

    override fun register(server: StubServer) {
        server.route("POST", "/xray/batch") { request ->
            val batch = request.json()
            when {
                unavailable -> { refused++; server.json(mapOf("error" to "unavailable"), 503) }
                !batch.isJsonObject || !batch.asJsonObject.has("project") || !batch.asJsonObject.has("events")
                        || !batch.asJsonObject["events"].isJsonArray ->
                    server.json(mapOf("error" to "a batch needs project and events"), 400)
                else -> {
                    batches += batch.asJsonObject
                    server.json(mapOf("accepted" to batch.asJsonObject["events"].asJsonArray.size()))
                }
            }
        }
    }

    /** The events of every accepted batch, in arrival order. */
    fun events(): List<JsonObject> = synchronized(batches) { batches.flatMap { b -> b["events"].asJsonArray.map { it.asJsonObject } } }
}
