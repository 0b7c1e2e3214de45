package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.misc.states.ProfileState
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.features.tinder.businesslayer.managers.TinderManager
import ru.pelraro.channel.presentationlayer.Sources

class SplashViewModel : OpenSplashViewModel() {

    private val tinderManagerLazy = inject<TinderManager>()
    private val loginProviderLazy = inject<LoginProvider>()

    // Whether initialization has completed, so the onboarding (tinder) step may run.
    protected val appState = ProfileState(false)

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

    fun isFirstLaunch(): Boolean {
        return loginProvider.isFirstLaunch()
    }

    fun getTinderStatus(): LiveData<Boolean> {
        return tinderManager.shouldShowTinder()
    }

    fun startPlayback() {
        // Playback is started as user-initiated with restore enabled.
        // In advertise mode the play action goes to the advertise handler.
        mMediaManager.handleAction(PlayerActions.play)
    }

    fun pausePlayback() {
        mMediaManager.handleAction(PlayerActions.pause)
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
        // The server's answer moves the state on to validation_success or validation_fail.
        getAuthorizationObserver().setSource(mAccountManager.checkAuthorization())
    }


}
