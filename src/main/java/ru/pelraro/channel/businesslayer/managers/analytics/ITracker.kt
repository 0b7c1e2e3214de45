/*
 * Declares every analytics call as a default method that forwards to one callback, so an
 * implementing tracker overrides only the callbacks it reports and inherits the forwards for
 * everything else. The callbacks declared here have empty bodies, and the rest, such as
 * onBlockClicked and onPlayerAction, come from AnalyticsEventListener. Several calls share one
 * callback, and some do not pass on all their arguments. A tracker therefore sees only what the
 * forward hands it, not which call was made.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import com.google.android.exoplayer2.ExoPlaybackException
import ru.pelraro.channel.businesslayer.ApplicationStates
import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.video.PlaylistItem

/**
 * What the app calls on TrackManager.tracker, a proxy that runs each call on every tracker. The
 * calls of managers and view models forward to the callback whose trackers send the matching
 * event (trackLogout sends logout_click, trackBookmark video_favorite, ...); a call no tracker
 * has an event for reaches every tracker and sends nothing.
 */
interface ITracker : AnalyticsEventListener {

    // Callbacks the trackers implement beyond AnalyticsEventListener.
    fun onLoaderEvent(state: ValueSource?) {}
    /**
     * Among the calls below, only track(source) reaches this callback, and no call here forwards
     * to onLoaderEvent.
     */
    fun onFeedSource(source: ValueHolder) {}
    fun onAppForeground() {}
    fun onAppBackground() {}
    fun onAppStateChanged(state: ApplicationStates) {}
    fun onErrorMessage(count: Int, maxCount: Int, msg: String) {}
    fun onErrorDetails(count: Int, maxCount: Int, msg: String, errorMsg: String) {}
    fun onBufferRange(count: Int, maxCount: Int) {}
    fun onRetry() {}
    /**
     * trackItemLoad reaches this callback with its discommend flag as value and its position as
     * time.
     */
    fun onVideoSeek(item: PlaylistItem?, value: Boolean, time: Long) {}
    fun onVideoCompleted(video: PlaylistItem) {}
    fun onVideoShared(video: PlaylistItem) {}
    fun onVideoSkipped(video: PlaylistItem) {}
    fun onVideoError(item: PlaylistItem?, error: ExoPlaybackException?) {}
    fun onVideoBuffering(video: PlaylistItem) {}
    fun onVideoLiked(video: PlaylistItem) {}
    fun onPlayerActionAt(action: PlayerActions, item: PlaylistItem?, position: Long) {}
    fun onBlockViewed(source: ValueSource?, block: Blocks, video: PlaylistItem) {}
    fun onEfirChannelOpened(efirChannel: EfirChannel) {}
    fun onEfirChannelClosed(efirChannel: EfirChannel) {}
    fun onRefresh() {}
    fun onLoad() {}
    fun onHeartbeat() {}

    // Application and account
    fun appState(state: ApplicationStates) = onAppStateChanged(state)
    fun trackAuthorization(account: Account, provider: ClientContext.Providers) = onAccountLogin(account, provider)
    fun trackAuthorizationError(message: String?) = onUserAction(message)
    /**
     * suppressSignOut is not passed on, so every logout reaches onNetworkChanged with false
     * whatever the flag is.
     */
    fun trackLogout(suppressSignOut: Boolean) = onNetworkChanged(false)
    fun trackLogin(providerName: String) = onProviderError(providerName)
    /**
     * selectProvider and addProvider reach the same callback with the same argument, so a tracker
     * cannot tell them apart.
     */
    fun selectProvider(provider: ClientContext.Providers) = onProviderChanged(provider)
    fun addProvider(provider: ClientContext.Providers) = onProviderChanged(provider)
    fun trackKidProfile() = onLoad()
    fun trackMasterProfile() = onTick()
    fun startUpdate() = onDispose()
    /**
     * These four, like the ad calls further down, have empty bodies and forward nothing, so a
     * tracker that reports them must override them itself.
     */
    fun onFeatureRestarted() {}
    fun onFeatureFinished() {}
    fun clearFavourites() {}
    fun clearHistory() {}
    fun track(source: ValueHolder) = onFeedSource(source)

    // Onboarding cards
    fun trackOpened() = onRetry()
    fun trackReset() = onClose()
    /**
     * Both ints pass through in order, position first and then times.
     */
    fun trackSwipe(position: Int, times: Int) = onScrollChanged(position, times)

    // Review prompt (count = times shown, rate = the stars given): each goes to the callback
    // whose tracker sends its review_* event
    fun onReviewShown(count: Int) = onPercentChanged(count)
    fun onRateScreenShown(count: Int, rate: Int) = onViewportChanged(count, rate)
    fun onStoreClicked(count: Int, rate: Int) = onSizeChanged(count, rate)
    fun onFeedbackClicked(count: Int, rate: Int) = onBufferRange(count, rate)
    fun onFeedbackScreenShown(count: Int, rate: Int, message: String) = onErrorMessage(count, rate, message)
    fun onFeedbackSent(count: Int, rate: Int, message: String) = onWarning(count, rate, message)
    /**
     * message and errorMessage arrive as msg and errorMsg. Every review forward keeps count and
     * rate in their places, so onFeedbackClicked(2, 3) reaches onBufferRange(2, 3).
     */
    fun onFeedbackError(count: Int, rate: Int, message: String, errorMessage: String) = onErrorDetails(count, rate, message, errorMessage)

    // Videos in blocks
    fun track(block: Blocks, video: PlaylistItem) = onBlockClicked(block, video)
    fun trackBlock(block: Blocks, video: PlaylistItem) = onBlockClicked(block, video)
    fun trackVideoClick(source: ValueSource?, block: Blocks, video: PlaylistItem) = onBlockClicked(block, video)
    fun trackVideoSelected(block: Blocks, video: PlaylistItem) = onBlockClicked(block, video)
    fun addToBlock(source: ValueSource?, block: Blocks, video: PlaylistItem) = onBlockViewed(source, block, video)
    /**
     * enable passes through unchanged as the callback's flag.
     */
    fun trackBookmark(video: PlaylistItem, enable: Boolean) = onVideoFlagChanged(video, enable)

    // Player
    fun trackPlayerAction(action: PlayerActions, item: PlaylistItem?, initiator: PlayerInitiators) = onPlayerAction(action, item, initiator)
    fun trackAction(action: PlayerActions, item: PlaylistItem?, initiator: PlayerInitiators) = onPlayerAction(action, item, initiator)
    /**
     * This is the same as trackPlayerAction(PlayerActions.pause, item, PlayerInitiators.user),
     * because the action and the initiator are fixed.
     */
    fun trackPause(item: PlaylistItem) = onPlayerAction(PlayerActions.pause, item, PlayerInitiators.user)
    fun trackItemLoad(item: PlaylistItem?, discommend: Boolean, position: Long) = onVideoSeek(item, discommend, position)
    fun trackItemChosen() {}
    fun trackVideoSize(width: Int, height: Int) {}
    fun trackPauseAd() {}
    fun trackResumeAd() {}
    fun trackStopAd() {}
    fun trackFinishAd() {}
    fun trackSkipAd() {}

    // Live TV: a web channel opened (its start event), then its watching every 10 s (video_time)
    fun saveChannel(efirChannel: EfirChannel) = onEfirChannelClosed(efirChannel)
    fun refresh(efirChannel: EfirChannel) = onEfirChannelOpened(efirChannel)
}
