/*
 * Drives SplashViewModel's validation through a real sign-in against the stub server. Each test
 * signs in by replaying the result an AuthActivity sets, then reads the view model's state
 * LiveData after each call. The Koin context is started in start() and stopped in stop(), so every
 * test gets fresh singletons. The stub server is started when the test instance is built and
 * stopped after the test.
 */
package ru.pelraro.channel.presentationlayer.models

import ru.pelraro.channel.testing.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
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
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel.States
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import stubs.server.MailOAuthApi
import stubs.server.StubServer

/**
 * The splash's account validation against the channel API's /auth/check (the stub server).
 */
// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SplashViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Starting the server here runs it before start() builds Koin. The OAuth handle lets the test
     * refuse tokens later with revokeAll.
     */
    private val oauth = StubServer.start().api<MailOAuthApi>()

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            // ThemesProvider and FeatureManager are added next to the account module and
            // appDefinitions. FeatureManager's one dependency is resolved from this same context.
            modules(accountModule, appDefinitions(app), module {
                single { ThemesProvider() }
                single { FeatureManager(get()) }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    @Test
    fun validationSucceedsForTheServersTokenAndFailsOnceTheServerRefusesIt() {
        val accounts = KoinContextHandler.get().get<AccountManager>()
        val page = Robolectric.buildActivity(AuthActivity::class.java).create().get()
        // Replays whatever result AuthActivity set during create, with the SDK's request code, as
        // if the activity had returned it to the app.
        accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // Sign-in completes asynchronously. Validating before an account exists would test a
        // different path, so the test waits for the success state first.
        awaitMain("the mail account") { accounts.getAccount().isSuccessState }

        val splash = SplashViewModel()
        splash.validateAccount()
        // validateAccount sets the validation state before the server answers, so this assertion
        // needs no wait.
        assertEquals(States.validation, splash.getStateObserver().value)
        awaitMain("validation_success") { splash.getStateObserver().value == States.validation_success }

        // After revokeAll the stub refuses the token it issued, so the same view model's next
        // validation ends in validation_fail.
        oauth.revokeAll()
        splash.validateAccount()
        awaitMain("validation_fail") { splash.getStateObserver().value == States.validation_fail }
        // The snackbar's retry (checkAccount) goes back to authorization, where the splash validates again.
        splash.checkAccount()
        assertEquals(States.authorization, splash.getStateObserver().value)
    }
}
