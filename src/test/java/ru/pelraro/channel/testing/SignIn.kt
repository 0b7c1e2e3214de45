package ru.pelraro.channel.testing

import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.datalayer.ClientContext
import stubs.server.StubServer

/**
 * A later launch's account, made before launchMain: signed in with mail as a returning viewer (a
 * view in the stub's history, so the stub counts the viewer as onboarded), so the start goes on
 * without the sign-in offer and the onboarding cards.
 */
fun signInReturningViewer(): AccountManager {
    val koin = KoinContextHandler.get()
    StubServer.start()
    koin.get<LoginProvider>().markFirstLaunchDone()
    val accounts = koin.get<AccountManager>()
    val page = Robolectric.buildActivity(AuthActivity::class.java).create().get()
    accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    awaitMain("the mail account") { accounts.getAccount().isSuccessState }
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
