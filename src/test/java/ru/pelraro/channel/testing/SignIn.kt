package ru.pelraro.channel.testing

import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.koin.core.context.KoinContextHandler
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.datalayer.ClientContext
import stubs.server.StubServer

/**
 * A later launch's account, made before launchMain (signInBeforeLaunch), as a returning viewer (a
 * view in the stub's history, so the stub counts the viewer as onboarded), so the start goes on
 * without the sign-in offer and the onboarding cards.
 */
fun signInReturningViewer(): AccountManager {
    signInBeforeLaunch()
    val koin = KoinContextHandler.get()
    val accounts = koin.get<AccountManager>()
    val history = URL(StubServer.start().base + "/api/v2/collect").openConnection() as HttpURLConnection
    history.requestMethod = "POST"
    history.doOutput = true
    history.setRequestProperty("X-Client-Authorization-Token", koin.get<ClientContext>().token!!.value)
    history.outputStream.use { it.write("""{"events":[{"type":"video_time","video":{"id":104},"timestamp":1}]}""".toByteArray()) }
    assertEquals(200, history.responseCode)
    // the account read at sign-in predates the history
    accounts.getAccount().hot = true
    return accounts
}
