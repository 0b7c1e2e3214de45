/*
 * Stands in for the Omicron remote-config server (R.string.omicron_url) in runs and tests: serves
 * the config in stubs/data/omicron-config.json with an ETag made from its content, and answers a
 * request whose If-None-Match names that ETag with 304 Not Modified.
 */
package stubs.server

import java.security.MessageDigest

class OmicronApi : StubApi {
    /** One entry a request: the If-None-Match it sent (or null) and the status it got. */
    val requests: MutableList<Pair<String?, Int>> = java.util.Collections.synchronizedList(mutableListOf())

    override fun register(server: StubServer) {
        server.route("GET", "/api/v1/omicron/get") { request ->
            val config = server.data("omicron-config.json").toString()
            val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(config.toByteArray())
                .joinToString("") { "%02x".format(it) } + "\""
            val ifNoneMatch = request.header("If-None-Match")
            val response = when {
                request.query["app_id"].isNullOrEmpty() -> server.json(mapOf("error" to "app_id is required"), 400)
                ifNoneMatch == etag -> StubResponse(304, "", headers = mapOf("ETag" to etag))
                else -> StubResponse(200, config, headers = mapOf("ETag" to etag))
            }
            requests += ifNoneMatch to response.status
            response
        }
    }
}
