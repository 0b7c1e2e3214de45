/*
 * Runs AccountViewModel in a Koin graph built from the app's account, misc and advertise modules
 * plus test definitions, against a stub server started before each test and stopped with Koin
 * after it. One test signs in through the auth SDK's AuthActivity result and posts a favourite and
 * two views for the account's token straight to the stub. It then waits for the model's favourites
 * and history. The other test turns the three settings off one at a time and checks that each
 * change reaches only its own LiveData and the account state behind it. The models' LiveData get
 * empty observers so that any sources they mediate are active.
 */
package ru.pelraro.channel.presentationlayer.models

import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.auth.sdk.AuthActivity
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.ProfilesProvider
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.miscModule
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.playerDefinitions
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * The account screen's view model with the app's account, misc and media definitions, against the stub: what the
 * stub holds for the signed-in account, and the screen's three settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var model: AccountViewModel
    private lateinit var accounts: AccountManager

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            // The inline module supplies ProfilesProvider as a factory and AccountViewModel
            // itself, so Koin can build the model below.
            modules(accountModule, miscModule, advertiseModule, appDefinitions(app), playerDefinitions(), module {
                factory { ProfilesProvider() }
                viewModel { AccountViewModel() }
            })
        }
        KoinContextHandler.get().get<TrackManager>().start()
        accounts = KoinContextHandler.get().get()
        model = KoinContextHandler.get().get()
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    /** The stub keeps a favourite or a view for the account whose token the request carries. */
    private fun post(path: String, body: String) {
        // The token ClientContext holds after sign-in; !! fails the test if there is none.
        val token = KoinContextHandler.get().get<ClientContext>().token!!.value
        // Calling StubServer.start() again here serves only to get the stub's base address for the
        // path.
        val connection = URL(StubServer.start().base + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("X-Client-Authorization-Token", token)
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request; the stub must answer 200.
        assertEquals(200, connection.responseCode)
    }

    @Test
    fun signedInTheFavouritesAndHistoryListWhatTheStubHoldsForTheAccount() {
        val page = Robolectric.buildActivity(AuthActivity::class.java).create().get()
        // AuthActivity is created but not shown. The result code and intent Robolectric recorded
        // for it go to handleMailResult as if returned to the caller.
        accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertTrue(runUntil { accounts.getAccount().isSuccessState })
        // The favourite is video 102. The events below record video 104 at timestamp 1 and video
        // 101 at timestamp 2.
        post("/api/v2/favorites/add", """{"items":[{"id":102,"type":"video"}]}""")
        post("/api/v2/collect", """{"events":[{"type":"video_time","video":{"id":104},"timestamp":1},
            {"type":"video_time","video":{"id":101},"timestamp":2}]}""")

        model.videoFavouriteList.observeForever { }
        model.videoHistoryList.observeForever { }
        model.videoStubState.observeForever { }
        // An IDLE stub state is taken to mean that both lists have loaded.
        assertTrue(runUntil { model.videoStubState.value == ru.pelraro.channel.objects.LoadableWrapper.States.IDLE })
        assertEquals(listOf(102L), model.videoFavouriteList.value!!.value!!.map { it.contentId })
        // newest first
        assertEquals(listOf(101L, 104L), model.videoHistoryList.value!!.value!!.map { it.contentId })
    }

    @Test
    fun eachSwitchChangesOnlyItsOwnSetting() {
        // The order push, age restriction, picture in picture fixes the order of the expected
        // lists below.
        val settings = listOf(model.pushEnabled, model.ageRestriction, model.pictureInPicture)
        settings.forEach { it.observeForever { } }
        // The result of runUntil is not asserted, so a start that is not all true shows up in the
        // first assertEquals.
        runUntil { settings.all { it.value == true } }

        model.setPushEnabled(false)
        runUntil { model.pushEnabled.value == false }
        assertEquals(listOf(false, true, true), settings.map { it.value })
        // the push gate reads this
        assertFalse(accounts.isPushEnabled())

        model.setAgeRestrictionEnabled(false)
        runUntil { model.ageRestriction.value == false }
        assertEquals(listOf(false, false, true), settings.map { it.value })
        // Turning age restriction off reaches the account manager's dataProviderAccessor.
        assertTrue(accounts.dataProviderAccessor.isState(false))

        model.setPictureInPictureEnabled(false)
        runUntil { model.pictureInPicture.value == false }
        assertEquals(listOf(false, false, false), settings.map { it.value })
        assertFalse(accounts.pushProvider.state())
    }
}
