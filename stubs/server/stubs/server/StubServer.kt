/*
 * Stands in for the app's servers (the channel API and the others) in
 * runs and tests: one small HTTP server on 127.0.0.1, started by the tests and by the start command.
 * Each API is a StubApi that registers its routes; state lives in memory, seeded from stubs/data.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class StubRequest(val method: String, val path: String, val query: Map<String, String>,
                  val headers: Map<String, String>, val body: String, val match: MatchResult,
                  /** The body's bytes as sent (multipart uploads carry binary parts). */
                  val raw: ByteArray = body.toByteArray(Charsets.UTF_8)) {
    fun json(): JsonElement = JsonParser().parse(body)
    fun form(): Map<String, String> = parseQuery(body)
    fun int(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
    fun header(name: String) = headers[name.lowercase()]
}

class StubResponse(val status: Int, val body: String, val type: String = "application/json; charset=utf-8",
                   val headers: Map<String, String> = emptyMap(), val bytes: ByteArray = body.toByteArray(Charsets.UTF_8))

interface StubApi {
    fun register(server: StubServer)
}

class StubServer private constructor(val apis: List<StubApi>) {
    private class Route(val method: String, val path: Regex, val handler: (StubRequest) -> StubResponse)

    private val routes = mutableListOf<Route>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
    val gson: Gson = GsonBuilder().serializeNulls().create()
    /** This server's address, for the links that its answers carry. */
    val base get() = "http://127.0.0.1:$PORT"
    /** The bearer tokens that the sign-in stand-ins issued; the APIs accept these alone. */
    val tokens: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Every request served, as "METHOD /path", newest last. */
    val log: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())


    fun route(method: String, path: String, handler: (StubRequest) -> StubResponse) {
        routes += Route(method, Regex(path), handler)
    }

    /** The running StubApi of that type, for a test to read or set its state. */
    inline fun <reified T : StubApi> api(): T = apis.filterIsInstance<T>().first()

    fun json(value: Any?, status: Int = 200) = StubResponse(status, gson.toJson(value))

    /** The channel API's envelope: HTTP 200 with {"status": …, "body": …}, the status also in X-Mru-Json-Status. */
    fun envelope(body: Any?, status: Int = 200) = StubResponse(200, gson.toJson(mapOf("status" to status, "body" to body)),
        headers = mapOf("X-Mru-Json-Status" to status.toString()))

    fun data(name: String): JsonElement = JsonParser().parse(File(dataDir, name).readText())

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val raw = exchange.requestBody.readBytes()
        val request = raw.toString(Charsets.UTF_8)
        log += "${exchange.requestMethod} $path"
        val response = try {
            var found: StubResponse? = null
            for (route in routes) {
                if (route.method != exchange.requestMethod) continue
                val match = route.path.matchEntire(path) ?: continue
                val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
                found = route.handler(StubRequest(exchange.requestMethod, path, parseQuery(exchange.requestURI.rawQuery),
                    headers, request, match, raw))
                break
            }
            found ?: StubResponse(404, "{\"status\":404,\"body\":\"no route for $path\"}")
        } catch (e: Exception) {
            StubResponse(500, "{\"status\":500,\"body\":${gson.toJson(e.toString())}}")
        }
        val bytes = response.bytes
        exchange.responseHeaders.add("Content-Type", response.type)
        response.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The port that the settings overlay (stubs/res, built with the same stubs.port) points every host at. */
        val PORT = System.getProperty("stubs.port", "18080").toInt()
        val dataDir = File(System.getProperty("stubs.dir", "../stubs"), "data")

        @Volatile private var running: StubServer? = null

        /** Starts the server once, with fresh state; later calls give the running one. */
        @Synchronized
        fun start(): StubServer = running ?: StubServer(listOf(
            ChannelApi(), XRayCollector(), OmicronApi(), MailOAuthApi(), OkApi(), NotifyApi(), TnsApi(), BannerApi(), AdsApi(),
            StreamsApi(), FeedbackApi(), BranchApi())).also { server ->
            server.apis.forEach { it.register(server) }
            server.http.createContext("/") { server.handle(it) }
            server.http.executor = Executors.newFixedThreadPool(4)
            server.http.start()
            running = server
        }

        /** Stops the server, so that the next start begins from the seed data again. */
        @Synchronized
        fun stop() {
            running?.http?.stop(0)
            running = null
        }
    }
}

fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val (k, v) = (it.split('=', limit = 2) + "").take(2)
    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
}
