/*
 * Stands in for the notify server of the in-house notification library (libnotify) in runs and
 * tests: instance registration (PUT api/instance/{id}) checks the application's id and secret
 * against stubs/data/notify.json, keeps what the instance sent over what it sent before, and
 * answers status, server_time and the config from that file;
 * events uploads (api/instance/{id}/events) are kept per instance, in memory, for tests to read;
 * push statuses (api/instance/{id}/pushstatus) are kept per instance; the in-app fetch
 * (api/instance/{id}/inapp, signed with the instance secret the instance sent at registration)
 * answers the in-app messages this server holds (those of notify.json, and any a test adds)
 * that the instance does not have at their timestamp; callback URLs (/notify/callback/...) are counted; images (/notify/images/{name})
 * are the files of stubs/data/images.
 */
package stubs.server

import com.google.gson.JsonObject

class NotifyApi : StubApi {
    /** Registered instances by id: what their registrations sent, a later value over an earlier one. */
    val instances: MutableMap<String, JsonObject> = java.util.concurrent.ConcurrentHashMap()
    /** Uploaded events by instance id, in the order they came. */
    val events: MutableMap<String, MutableList<JsonObject>> = java.util.concurrent.ConcurrentHashMap()
    /** Push statuses by instance id, in the order they came: {metadata, ts, status}. */
    val pushStatuses: MutableMap<String, MutableList<JsonObject>> = java.util.concurrent.ConcurrentHashMap()
    /** The in-app messages this server holds for every instance, as the push payload carries them. */
    val inApps: MutableList<JsonObject> = java.util.concurrent.CopyOnWriteArrayList()
    /** Calls of callback URLs, by path. */
    val callbacks: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    /** The config instances get at registration, seeded from notify.json. */
    lateinit var config: JsonObject

    override fun register(server: StubServer) {
        val data = server.data("notify.json").asJsonObject
        val secrets = data.getAsJsonArray("applications").associate {
            val app = it.asJsonObject
            app.get("application_id").asString to app.get("secret").asString
        }
        config = data.getAsJsonObject("config")
        data.getAsJsonArray("inapps").forEach { inApps += it.asJsonObject }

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
            // a later registration leaves out what the instance already gave (its secret): kept
            val id = request.match.groupValues[1]
            instances[id] = instances[id]?.deepCopy()?.apply { body.entrySet().forEach { add(it.key, it.value) } } ?: body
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

        server.route("POST", "/api/instance/([^/]+)/pushstatus") { request ->
            val id = request.match.groupValues[1]
            pushStatuses.getOrPut(id) { java.util.concurrent.CopyOnWriteArrayList() } += request.json().asJsonObject
            status("OK")
        }

        // Signed as the library signs: SHA-256 hex of the path, the sorted key+value pairs of the
        // query (values URL-encoded) and the SHA-256 hex of the instance secret.
        server.route("POST", "/api/instance/([^/]+)/inapp") { request ->
            val secret = instances[request.match.groupValues[1]]?.get("instance_secret")?.asString
                ?: return@route status("ERROR", "REQUEST_ERROR")
            val signed = request.path + request.query.filterKeys { it != "signature" }
                .map { it.key + java.net.URLEncoder.encode(it.value, "UTF-8") }.sorted().joinToString("") + sha256(secret)
            if (request.query["signature"] != sha256(signed)) return@route status("ERROR", "INCORRECT_SIGNATURE")
            val held = request.json().asJsonObject.getAsJsonArray("current_inapps")
                ?.associate { it.asJsonObject.get("id").asString to it.asJsonObject.get("ts")?.asLong } ?: emptyMap()
            val fresh = inApps.filter { inApp ->
                val id = inApp.getAsJsonObject("metadata").get("message_id").asString
                held[id] != inApp.getAsJsonObject("inapp").get("timestamp").asLong
            }
            server.json(mapOf("status" to "OK", "server_time" to System.currentTimeMillis(), "inapp_messages" to fresh))
        }

        server.route("GET", "/notify/callback/(.+)") { request ->
            callbacks += request.path
            status("OK")
        }
        server.route("POST", "/notify/callback/(.+)") { request ->
            callbacks += request.path
            status("OK")
        }

        server.route("GET", "/notify/images/([\\w.-]+)") { request ->
            val file = java.io.File(StubServer.dataDir, "images/" + request.match.groupValues[1])
            if (!file.exists()) return@route StubResponse(404, "")
            StubResponse(200, "", "image/png", bytes = file.readBytes())
        }
    }

    private fun sha256(text: String) = java.security.MessageDigest.getInstance("SHA-256")
        .digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
