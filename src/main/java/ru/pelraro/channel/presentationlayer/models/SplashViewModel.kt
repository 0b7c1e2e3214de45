package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.features.tinder.businesslayer.managers.TinderManager
import ru.pelraro.channel.presentationlayer.Sources

class SplashViewModel : OpenSplashViewModel() {

    private val tinderManagerLazy = inject<TinderManager>()
    private val loginProviderLazy = inject<LoginProvider>()

    protected val tinderManager: TinderManager
        get() {
            return tinderManagerLazy.value
        }

    protected val loginProvider: LoginProvider
        get() {
            return loginProviderLazy.value
        }

    fun onFirstOpen() {
        analytics.track(Sources.first_open)
        loginProvider.markFirstLaunchDone()
    }

    fun isLoggedIn(): Boolean {
        return loginProvider.isFirstLaunch()
    }

    fun getTinderStatus(): LiveData<Boolean> {
        return tinderManager.shouldShowTinder()
    }

    fun startPlayback() {
        // Playback is started as user-initiated with restore enabled.
        mediaManager.play(
            initiator = PlayerInitiators.user,
            withRestore = true
        )
        // The advertise handler is told only after the play request has been issued.
        mediaManager.advertiseHandler.onPlaybackStarted()
    }

    fun pausePlayback() {
        mediaManager.handleAction(PlayerActions.pause)
        mediaManager.advertiseHandler.onPlaybackPaused()
    }

    fun activateTinder() {
        appState.update(true)
    }

    override fun checkAccount()
    {
        // This only moves to the authorization state and does not inspect the account here.
        setState(States.authorization)
    }

    override fun validateAccount()
    {
        // Validation state is set before validate runs, so observers see it for the whole call.
        setState(States.validation)
        accountManager.validate()
        // Observers receive whatever account accountManager holds after validate returns.
        authorizationObserver.update(accountManager.getAccount())
    }


}
