/*
 * Stands in for OK's servers in runs and tests: /ok/oauth/authorize signs a new OK user in and
 * answers with a session, /ok/fb.do answers the API's users.getCurrentUser for a session. The
 * session tokens it issues are ones the channel API accepts (StubServer.tokens).
 */
package stubs.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class OkApi : StubApi {
    class User(val uid: String, val name: String)

    private val users = AtomicInteger()
    private val bySession = ConcurrentHashMap<String, User>()

    override fun register(server: StubServer) {
        server.route("POST", "/ok/oauth/authorize") { r ->
            if (r.form()["client_id"].isNullOrBlank()) return@route server.json(mapOf("error" to "invalid_client"), 400)
            val n = users.incrementAndGet()
            val session = UUID.randomUUID().toString()
            bySession[session] = User("${570000 + n}", "Участник OK $n")
            server.tokens += session
            server.json(mapOf("access_token" to session))
        }
        server.route("GET", "/ok/fb.do") { r ->
            val user = r.query["access_token"]?.let { bySession[it] }
                ?: return@route server.json(mapOf("error_code" to 102, "error_msg" to "PARAM_SESSION_EXPIRED"), 401)
            when (r.query["method"]) {
                "users.getCurrentUser" -> server.json(mapOf("uid" to user.uid, "name" to user.name,
                    "pic_3" to "${server.base}/images/avatar/ok${user.uid}.png"))
                else -> server.json(mapOf("error_code" to 3, "error_msg" to "METHOD : unknown method"), 400)
            }
        }
    }
}
