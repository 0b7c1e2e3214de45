/*
 * Exposes the main screen's player, update, feature and login hooks on top of OpenMainViewModel.
 * Three managers are fetched from Koin lazily through the getters at the bottom, so each is
 * resolved on first use; init forces FeatureManager at construction. Playback calls forward to
 * performAction or the inherited player handler. The update flow runs from checkForUpdates through
 * updateEvents to startUpdate or cancelUpdates. Lifecycle overrides call super before notifying
 * mSystemManager.
 */
package ru.pelraro.channel.presentationlayer.models

import android.app.Activity
import androidx.lifecycle.LiveData
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.businesslayer.livedata.SingleEventLiveData
import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.managers.UpdateManager
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.features.tinder.businesslayer.managers.TinderManager
import ru.pelraro.channel.presentationlayer.misc.toLiveData

class MainViewModel : OpenMainViewModel() {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still trigger one Koin
     * lookup.
     */
    private val tinderManagerLazy = lazy { getKoin().get<TinderManager>() }
    private val updateManagerLazy = lazy { getKoin().get<UpdateManager>() }
    private val featureManagerLazy = lazy{
        getKoin().get<FeatureManager>()
    }

    /**
     * This block runs after the lazy fields above are set; if it were placed before them,
     * featureManagerLazy would still be null here.
     */
    init {
        featureManager.initialize()
    }

    val playerModes: LiveData<PlayerModes> = mMediaManager.playerMode.toLiveData()

    fun cancelUpdates() = updateManager.dismissUpdate()

    fun observeTinderState(): LiveData<Boolean> = tinderManager.shouldShowTinder()

    fun isPlayerPlaying() = mPlayerHandler.isPlaying

    /** The account's picture-in-picture switch. */
    fun isPipEnabled() = mAccountManager.pushProvider.state()

    /** The system's PiP window shown or gone: the screens and background play read it. */
    fun setPipMode(active: Boolean) = mMediaManager.setPipMode(active)

    /**
     * Unlike pause(), it also stops the player from mPlayerHandler after sending the pause action.
     */
    fun stopPlayback() {
        mMediaManager.handleAction(PlayerActions.pause)
        val controller = mPlayerHandler.player
        controller.stop()
    }

    fun skipNext() {
        performAction(PlayerActions.next)
    }

    fun pause() {
        performAction(PlayerActions.pause)
    }

    fun play() {
        performAction(PlayerActions.play)
    }

    fun skipPrevious() {
        performAction(PlayerActions.prev)
    }

    fun restartFeature() {
        analytics.onFeatureRestarted()
    }

    fun finishFeature() {
        analytics.onFeatureFinished()
    }

    fun getUpdateResult(): SingleEventLiveData<Void> = updateManager.updateEvents

    fun checkForUpdates(){
        updateManager.checkForUpdate()
    }

    fun setAutoPlay(autoPlay:Boolean){
        // Auto-play: the player starts as soon as the item is ready.
        mPlayerHandler.player.playWhenReady = autoPlay
    }

    override fun onPause() {
        super.onPause()
        mSystemManager.onViewModelPaused()
    }

    fun startUpdate(activity: Activity) {
        updateManager.showUpdatePrompt(activity)
    }

    /**
     * The parent's start runs first, so mSystemManager is told only after the base setup.
     */
    override fun start(source: ValueSource?) {
        super.start(source)
        mSystemManager.onViewModelStarted()
    }

    protected val featureManager: FeatureManager
        get() = featureManagerLazy.value

    protected val tinderManager: TinderManager
        get() = tinderManagerLazy.value

    protected val updateManager: UpdateManager
        get() = updateManagerLazy.value


    // The mail sign-in's outcome as MainActivity gets it (the account itself comes through
    // handleActivityResult).
    fun onLoginSuccess() = analytics.onUserAction("login_success")

    /**
     * The error is labelled with the mail provider's enum name.
     */
    fun onLoginError() = analytics.trackAuthorizationError(ClientContext.Providers.mail.name)

    fun onLoginFinished() = analytics.onUserAction("login_finished")
}
