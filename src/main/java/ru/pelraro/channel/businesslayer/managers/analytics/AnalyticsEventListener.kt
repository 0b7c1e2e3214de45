/*
 * Declares the analytics callbacks for app lifecycle, player, account, banner, search, network and
 * ad events, and each implementation picks which of them to handle. Several events come as two
 * overloads with different payloads, such as onError with or without a separate error message and
 * onBuffering by item or by a from/to pair. Each overload is its own override point, so handling
 * one does not catch calls made to the other.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import com.google.android.exoplayer2.ExoPlaybackException
import ru.pelraro.channel.businesslayer.ApplicationStates
import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.advertise.AdEvent2
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.search.SearchData
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem

/**
 * Every callback has an empty default body, so an implementation overrides only the events it
 * reports.
 */
interface AnalyticsEventListener {

    fun onSizeChanged(width: Int, height: Int) {}

    fun onViewportChanged(width: Int, height: Int) {}

    fun onScrollChanged(scrollX: Int, scrollY: Int) {}

    fun onPercentChanged(percent: Int) {}

    fun onClose() {}

    fun onOpen() {}

    /**
     * Overriding only this overload leaves calls that pass the extra errorMsg argument unhandled,
     * and the reverse is also true.
     */
    fun onError(code: Int, subcode: Int, msg: String) {}

    fun onError(code: Int, subcode: Int, msg: String, errorMsg: String) {}

    fun onWarning(code: Int, subcode: Int, msg: String) {}

    fun onStop() {}

    fun onResume() {}

    fun onReset() {}

    // Player
    fun onVideoFlagChanged(video: PlaylistItem, seek: Boolean) {}

    fun onBuffering(video: PlaylistItem) {}

    /**
     * Integer from/to pair with no item; overriding onBuffering(video) does not cover calls to
     * this overload.
     */
    fun onBuffering(from: Int, to: Int) {}

    fun onVideoProgress(video: PlaylistItem, percentage: Int) {}

    fun onVideoPosition(video: PlaylistItem, position: Long) {}

    /**
     * The item is nullable, so an override must handle a seek with no known playlist item.
     */
    fun onSeek(item: PlaylistItem?, seek: Boolean, speed: Long) {}

    fun onVideoSkip(video: PlaylistItem) {}

    fun onVideoComplete(video: PlaylistItem) {}

    fun onVideoLike(video: PlaylistItem) {}

    fun onVideoShare(playlistItem: PlaylistItem) {}

    fun onVideoStart(video: PlaylistItem) {}

    fun onVideoStop(video: PlaylistItem) {}

    /**
     * Both the item and the ExoPlayer exception may be null.
     */
    fun onPlaybackError(item: PlaylistItem?, error: ExoPlaybackException?) {}

    fun onSoundStateChanged(state: SoundState) {}

    fun onPlay(playlistItem: PlaylistItem, initiator: PlayerInitiators) {}

    /**
     * Two overloads share this name: one carries who initiated the action, the other a time value,
     * and overriding one does not receive calls to the other.
     */
    fun onPlayerAction(action: PlayerActions, item: PlaylistItem?, initiator: PlayerInitiators) {}

    fun onPlayerAction(action: PlayerActions, item: PlaylistItem?, time: Long) {}

    // User & auth
    fun onAccountLogin(account: Account, provider: ClientContext.Providers) {}

    fun onLogout() {}


    fun onBannerShown(item: Channel.Banner) {}

    fun onBannerClick(item: Channel.Banner) {}

    fun onBannerHide(item: Channel.Banner) {}

    fun onEfirChannelOpen(efirChannel: EfirChannel) {}

    fun onEfirChannelClose(efirChannel: EfirChannel) {}

    fun onProviderChanged(provider: ClientContext.Providers) {}

    fun onDispose() {}

    fun onTick() {}

    /**
     * The item is nullable on click and show, while the cancel callbacks below carry only the
     * search data and a success flag.
     */
    fun onSearchClick(data: SearchData, item: PlaylistItem?) {}

    fun onSearchShow(data: SearchData, item: PlaylistItem?) {}

    fun onSearchCanceledClick(data: SearchData, success: Boolean) {}

    fun onSearchCanceledSwipe(data: SearchData, success: Boolean) {}

    fun onFullscreenChanged(fullscreen: Boolean) {}

    fun onNetworkChanged(isAvailable: Boolean) {}

    // Application events
    fun onAppStarted() {}

    fun onAppGoBackground() {}

    fun onAppGoForeground() {}

    fun onApplicationStateChanged(state: ApplicationStates) {}

    fun onAppClosed() {}

    fun onSessionStarted() {}

    fun onSessionFinished() {}

    fun onCacheCleared() {}

    // User actions
    fun onBlockClicked(block: Blocks, item: PlaylistItem?) {}

    /**
     * The data source may be null, while the block and the video are required.
     */
    fun onBlockIsWatched(dataSource: ValueHolder?, block: Blocks, video: PlaylistItem) {}

    fun onRetryClicked() {}

    fun onSeekRequested(from: Int, to: Int) {}

    fun onUserAction(action: String?) {}

    fun onAdEvent(event: AdEvent2) {}

    fun onFeedData(dataSource: ValueHolder) {}

    fun onLoadingEvent(source: ValueSource) {}

    fun onProviderError(providerName: String) {}
}
