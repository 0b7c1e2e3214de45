/*
 * Stands in for the TNS pixel server (R.string.tns_url) in runs and tests: the tracking request
 * (q = ad slot, typecount = event) answers with the pixel to load, and each pixel load is counted
 * by event, so a test can read which were hit.
 */
package stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class TnsApi : StubApi {
    /** Pixel loads, by typecount. */
    val hits = ConcurrentHashMap<String, AtomicInteger>()

    override fun register(server: StubServer) {
        server.route("GET", "/adp/?") { r ->
            val typecount = r.query["typecount"]
            if (r.query["q"].isNullOrEmpty() || typecount.isNullOrEmpty()) {
                server.json(mapOf("error" to "q and typecount are required"), 400)
            } else {
                server.json(listOf(mapOf("slot" to r.query["q"], "banner" to typecount,
                    "html" to "${server.base}/adp/pixel?typecount=$typecount")))
            }
        }
        server.route("GET", "/adp/pixel") { r ->
            val typecount = r.query["typecount"].orEmpty()
            hits.getOrPut(typecount) { AtomicInteger() }.incrementAndGet()
            StubResponse(200, "", "image/gif")
        }
    }
}
