/*
 * Stands in for the notify server of the in-house notification library (libnotify) in runs and
 * tests: instance registration (PUT api/instance/{id}) checks the application's id and secret
 * against stubs/data/notify.json and answers status, server_time and the config from that file;
 * events uploads (api/instance/{id}/events) are kept per instance, in memory, for tests to read.
 */
package stubs.server

import com.google.gson.JsonObject

class NotifyApi : StubApi {
    /** Registered instances by id: the last body each one sent. */
    val instances: MutableMap<String, JsonObject> = java.util.concurrent.ConcurrentHashMap()
    /** Uploaded events by instance id, in the order they came. */
    val events: MutableMap<String, MutableList<JsonObject>> = java.util.concurrent.ConcurrentHashMap()

    override fun register(server: StubServer) {
        val data = server.data("notify.json").asJsonObject
        val secrets = data.getAsJsonArray("applications").associate {
            val app = it.asJsonObject
            app.get("application_id").asString to app.get("secret").asString
        }
        val config = data.getAsJsonObject("config")

        fun status(status: String, detail: String? = null) = server.json(listOfNotNull(
            "status" to status, detail?.let { "detail_status" to it },
            "server_time" to System.currentTimeMillis()).toMap())

        fun checkApplication(body: JsonObject): String? {
            val id = body.get("application_id")?.asString
            return when {
                body.get("platform")?.asString.let { it != null && it != "android" } -> "UNDEFINED_PLATFORM"
                id == null || secrets[id] != body.get("secret")?.asString -> "UNDEFINED_APPLICATION"
                else -> null
            }
        }

        server.route("PUT", "/api/instance/([^/]+)") { request ->
            val body = request.json().asJsonObject
            val error = checkApplication(body)
            if (error != null) return@route status("ERROR", error)
            instances[request.match.groupValues[1]] = body
            server.json(mapOf("status" to "OK", "server_time" to System.currentTimeMillis(), "config" to config))
        }

        server.route("POST", "/api/instance/([^/]+)/events") { request ->
            val body = request.json().asJsonObject
            val error = checkApplication(body)
            if (error != null) return@route status("ERROR", error)
            val stored = events.getOrPut(request.match.groupValues[1]) { java.util.Collections.synchronizedList(mutableListOf()) }
            body.getAsJsonArray("groups")?.forEach { group ->
                group.asJsonObject.getAsJsonArray("events")?.forEach { stored += it.asJsonObject }
            }
            status("OK")
        }
    }
}
