/*
 * Stands in for the mail OAuth server in runs and tests: /token exchanges an authorization code or
 * a refresh token for an access token, /userinfo answers for an access token. The access tokens it
 * issues are the ones the channel API accepts (StubServer.tokens).
 */
package stubs.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class MailOAuthApi : StubApi {
    class User(val id: String, val name: String, val email: String)

    private val users = AtomicInteger()
    private val byAccess = ConcurrentHashMap<String, User>()
    private val byRefresh = ConcurrentHashMap<String, User>()
    /** The lifetime, in seconds, of the access tokens issued from now on. */
    @Volatile var expiresIn = 3600L

    private lateinit var server: StubServer

    override fun register(server: StubServer) {
        this.server = server
        server.route("POST", "/token") { r ->
            val form = r.form()
            val user = when (form["grant_type"]) {
                "authorization_code" -> form["code"]?.takeIf { it.isNotBlank() }?.let {
                    val n = users.incrementAndGet()
                    User("$n", "Пользователь $n", "user$n@mail.example")
                }
                "refresh_token" -> form["refresh_token"]?.let { byRefresh[it] }
                else -> null
            } ?: return@route server.json(mapOf("error" to "invalid_grant"), 400)
            val access = UUID.randomUUID().toString()
            val refresh = form["refresh_token"] ?: UUID.randomUUID().toString()
            byAccess[access] = user
            byRefresh[refresh] = user
            server.tokens += access
            server.json(mapOf("access_token" to access, "refresh_token" to refresh, "expires_in" to expiresIn))
        }
        server.route("POST", "/userinfo") { r ->
            val user = r.form()["access_token"]?.let { byAccess[it] }
                ?: return@route server.json(mapOf("error" to "invalid_token"), 401)
            server.json(mapOf("id" to user.id, "name" to user.name, "email" to user.email,
                "image" to "${server.base}/images/avatar/${user.id}.png"))
        }
    }

    /** Ends every session: its access and refresh tokens are no longer accepted. */
    fun revokeAll() {
        server.tokens.removeAll(byAccess.keys)
        byAccess.clear()
        byRefresh.clear()
    }
}
