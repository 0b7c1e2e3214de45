package ru.pelraro.channel.presentationlayer.fragments

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import io.branch.referral.Branch
import org.junit.After
import org.junit.Assert.assertEquals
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
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.managers.UpdateManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.features.share.branch.DeferredDeeplinkHandler
import ru.pelraro.channel.features.tinder.getIndexModule as tinderModule
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.presentationlayer.activities.BaseActivity
import ru.pelraro.channel.presentationlayer.dialogs.DismissListenerRegistry
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment
import ru.pelraro.channel.presentationlayer.models.LoginViewModel
import ru.pelraro.channel.presentationlayer.models.MainViewModel
import ru.pelraro.channel.presentationlayer.models.SplashViewModel
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import stubs.server.MailOAuthApi
import stubs.server.StubServer

/**
 * The splash screen run by the app's navigation graph in MainActivity's frame (its theme,
 * content_main and graph on the app's BaseActivity and MainViewModel), with the stub server.
 */
// The app's own Application and MainActivity join the build with the start-up issue; until then
// Android's plain Application and this frame.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SplashScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val oauth = StubServer.start().api<MailOAuthApi>()

    class Frame : BaseActivity<MainViewModel>(MainViewModel::class), DismissListenerRegistry {
        override fun addDismissListener(listener: DismissibleDialog) {}
        override fun removeDismissListener(listener: DismissibleDialog) {}

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme_Default_DayNight)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.content_main)
            mNavigationController.setGraph(R.navigation.navigation)
        }

        val destination get() = mNavigationController.currentDestination?.id
    }

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, advertiseModule, tinderModule(), appDefinitions(app), module {
                single { ThemesProvider() }
                single { SystemManager(get(), SoftwareKeyboardHandler(get())) }
                single { LoginProvider(namedStore("LoginProvider")) }
                single { FeatureManager(get()) }
                single { UpdateManager(get(), ApplicationStateHandler(get())) }
                single { DeferredDeeplinkHandler(get(), Branch.getAutoInstance(get())) }
                factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
                factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
                factory { VideoAdvertiseHandler(get(), get()) }
                single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
                viewModel { MainViewModel() }
                viewModel { SplashViewModel() }
                viewModel { LoginViewModel() }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun splash(frame: Frame) =
        (frame.supportFragmentManager.findFragmentById(R.id.host) as HostFragment).childFragmentManager.fragments
            .filterIsInstance<SplashFragmentImplementation>().single()

    @Test
    fun refusedValidationShowsTheErrorWithRetry() {
        KoinContextHandler.get().get<LoginProvider>().markFirstLaunchDone()
        val accounts = KoinContextHandler.get().get<AccountManager>()
        val page = Robolectric.buildActivity(AuthActivity::class.java).create().get()
        accounts.handleMailResult(MailRuAuthSdk.REQUEST_CODE, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        await("the mail account") { accounts.getAccount().isSuccessState }
        oauth.revokeAll()

        val frame = Robolectric.buildActivity(Frame::class.java).setup().get()
        var text: TextView? = null
        await("the validation error") {
            text = splash(frame).view?.rootView?.findViewById(com.google.android.material.R.id.snackbar_text)
            text != null
        }
        assertEquals(app.getString(R.string.text_splash_validation_error_default), text!!.text.toString())
        assertEquals(app.getString(R.string.app_retry), text!!.rootView
            .findViewById<TextView>(com.google.android.material.R.id.snackbar_action)!!.text.toString())
        assertEquals(R.id.splash, frame.destination)
    }
}
