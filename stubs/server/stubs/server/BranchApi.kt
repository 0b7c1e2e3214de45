/*
 * Stands in for Branch's link server in runs and tests (the library reaches it through
 * BranchPlainHttp below): POST /v1/url keeps a link's data (its
 * control parameters such as $desktop_url and $deeplink_path) and answers with a short link on this
 * server; GET /l/<n> is a click on that link: it is remembered and redirects to the link's
 * $desktop_url; POST /v1/install or /v1/open starts a session and hands over the data of the link
 * last clicked (once), as Branch's server does for a deferred deep link; /v1/close is accepted.
 */
package stubs.server

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

class BranchApi : StubApi {
    /** The data of every link made, in order: link n is links[n - 1]. */
    val links = CopyOnWriteArrayList<JsonObject>()
    @Volatile private var clicked: JsonObject? = null
    @Volatile private var sessions = 0

    override fun register(server: StubServer) {
        server.route("POST", "/v1/url") { r ->
            val request = r.json().asJsonObject
            val data = request.get("data")?.let { if (it.isJsonObject) it.asJsonObject else com.google.gson.JsonParser().parse(it.asString).asJsonObject } ?: JsonObject()
            links += data
            server.json(mapOf("url" to "${server.base}/l/${links.size}"))
        }
        server.route("GET", "/l/(\\d+)") { r ->
            val data = links.getOrNull(r.match.groupValues[1].toInt() - 1)
                ?: return@route StubResponse(404, "{\"error\":\"no such link\"}")
            clicked = data
            val target = data.get("\$desktop_url")?.asString ?: server.base
            StubResponse(302, "", "text/plain", mapOf("Location" to target))
        }
        for (path in listOf("/v1/install", "/v1/open")) server.route("POST", path) { _ ->
            val session = ++sessions
            val link = clicked.also { clicked = null }
            val data = JsonObject().apply {
                addProperty("+clicked_branch_link", link != null)
                addProperty("+is_first_session", path == "/v1/install")
                link?.entrySet()?.forEach { (k, v) -> add(k, v) }
            }
            server.json(mapOf("session_id" to "session-$session", "identity_id" to "identity-1",
                "device_fingerprint_id" to "device-1", "link" to "${server.base}/l/0", "data" to data.toString()))
        }
        server.route("POST", "/v1/close") { _ -> server.json(emptyMap<String, Any>()) }
    }
}

/**
 * Stands in for the Branch library's own transport, which speaks only HTTPS to Branch's servers:
 * the same requests (path, query and body), sent as plain HTTP to the stub server at [base].
 * Installed with Branch.setBranchRemoteInterface.
 */
class BranchPlainHttp(private val base: String) : io.branch.referral.network.BranchRemoteInterface() {
    override fun doRestfulGet(url: String) = send(url, null)

    override fun doRestfulPost(url: String, payload: org.json.JSONObject) = send(url, payload.toString())

    private fun send(url: String, body: String?): BranchResponse {
        val connection = java.net.URL(base + java.net.URL(url).file).openConnection() as java.net.HttpURLConnection
        try {
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val text = (if (code >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) }
            return BranchResponse(text, code)
        } catch (e: java.io.IOException) {
            throw BranchRemoteException(io.branch.referral.BranchError.ERR_BRANCH_NO_CONNECTIVITY)
        } finally {
            connection.disconnect()
        }
    }
}
