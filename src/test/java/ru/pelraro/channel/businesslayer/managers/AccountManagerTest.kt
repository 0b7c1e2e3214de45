/*
 * Tests AccountManager against StubServer through a Koin graph of accountModule, the app
 * definitions and a ThemesProvider single. Sign-in runs the auth SDK's activity under Robolectric
 * and feeds its result to AccountManager, the way Android returns an activity result. Tests then
 * check the account, the ClientContext token, ApiManager's refresh and logout paths, the kid
 * profile and the settings switches. start() and stop() give each test a fresh Koin graph and
 * server.
 */
package ru.pelraro.channel.businesslayer.managers

import ru.pelraro.channel.testing.awaitMain
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.objects.authorization.Profile
import stubs.server.MailOAuthApi
import stubs.server.StubServer

/**
 * Accounts through the app's accountModule. The definitions it needs from modules that are not in
 * the build yet (handheldModule, Index.kt) are made here the way those modules make them.
 */
// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs when JUnit builds the test instance, so the server is up before start(); the mail OAuth
     * stub is kept so a test can revoke its tokens.
     */
    private val oauth = StubServer.start().api<MailOAuthApi>()
    private lateinit var accounts: AccountManager
    private lateinit var clientContext: ClientContext
    private lateinit var api: IChannelApi

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, appDefinitions(app), module {
                single { ThemesProvider() }
            })
        }
        // All three come from the same graph, so the token the test reads from ClientContext is
        // the one the API calls use.
        val koin = KoinContextHandler.get()
        accounts = koin.get()
        clientContext = koin.get()
        api = koin.get()
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    /** The sign-in page's answer goes back to the app as Android hands over an activity result. */
    private fun signInWithMail() {
        // Only create() is run; the test reads the result code and intent right after, so
        // AuthActivity must have set them by then.
        val page = org.robolectric.Robolectric.buildActivity(AuthActivity::class.java).create().get()
        val result = shadowOf(page)
        // handleMailResult must accept the SDK's request code and return true.
        assertTrue(accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, result.resultCode, result.resultIntent))
        // The account updates asynchronously, so the wait is for a success state that also has hot
        // set.
        awaitMain("the mail account") { accounts.getAccount().isSuccessState && accounts.getAccount().hot != null }
    }

    @Test
    fun mailSignInGivesAnAccountWhoseTokenTheApiAccepts() {
        signInWithMail()
        assertEquals("Пользователь 1", accounts.getAccount().name)
        // The stored token names the mail provider by its enum name.
        assertEquals(ClientContext.Providers.mail.name, clientContext.token!!.provider)
        // The API accepts the stored token, where the signed-out call in the logout test gets 403.
        assertEquals(200, api.authCheck().execute().code())
    }

    @Test
    fun tokenNearItsExpiryIsRefreshedBeforeACall() {
        signInWithMail()
        // sign-in gives no lifetime; a refresh does: say the last one gave 60 s
        val before = clientContext.token!!.value
        // Keeps the token value and refresh token but sets a 60 s lifetime; the test expects
        // ApiManager to count this as near expiry and refresh before whois.
        clientContext.setToken(before, ClientContext.Providers.mail.name, clientContext.token!!.refresh, 60)
        val result = runBlocking { KoinContextHandler.get().get<ApiManager>().handle(api.whois()) }
        assertTrue(result.isSuccess)
        // A new token value shows the refresh happened before the call.
        assertNotEquals(before, clientContext.token!!.value)
    }

    @Test
    fun refusedTokenThatCannotBeRefreshedLogsOut() {
        signInWithMail()
        // The stub then refuses every token issued so far, the refresh token included, so a
        // refresh cannot rescue the call.
        oauth.revokeAll()
        val result = runBlocking { KoinContextHandler.get().get<ApiManager>().handle(api.whois()) }
        assertFalse(result.isSuccess)
        // The token is cleared by the time handle() returns; the account name clears later, so
        // that is waited for.
        assertNull(clientContext.token)
        awaitMain("the signed-out account") { accounts.getAccount().name == null }
    }

    @Test
    fun logoutClearsTheAccountAndToken() {
        signInWithMail()
        // The token is gone at once, while the account state changes asynchronously and is waited
        // for.
        accounts.logout(false)
        assertNull(clientContext.token)
        awaitMain("the signed-out account") { !accounts.getAccount().isSuccessState }
        assertEquals(403, api.authCheck().execute().code())
    }

    @Test
    fun kidProfileAsksForTheKidStreamAndTakesTheKidsTheme() {
        // SystemManager is built directly; its theme is expected to follow the account's profile.
        val system = SystemManager(app, SoftwareKeyboardHandler(app))
        // A profile aged 6 is expected to count as a kid.
        accounts.setProfile(Profile.create("kid", "kid", -2L, age = 6))
        assertTrue(accounts.profileState.value.isKid)
        assertEquals(ThemesProvider.Themes.kids, system.getTheme())
        val channels = api.channels(10, 0, null).execute().body()!!.getBody()!!
        // The server's list for the kid profile holds only these two channels in this order, which
        // shows the profile reaches the request.
        assertEquals(listOf("Наука", "Детский"), channels.map { it.name })
    }

    @Test
    fun eachSettingReadsBackWhatWasSet() {
        accounts.setPushEnabled(false)
        accounts.pushProvider.setEnabled(false)
        accounts.setSyncEnabled(false)
        assertFalse(accounts.isPushEnabled())
        assertFalse(accounts.pushProvider.state())
        assertTrue(accounts.dataProviderAccessor.isState(false))
        accounts.setNotificationsEnabled(true)
        // Turning notifications on turns push back on, so the two setters share the push flag.
        assertTrue(accounts.isPushEnabled())
    }
}
