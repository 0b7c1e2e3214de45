/*
 * Base view model for video listings: it ties an injected discovery provider to the current
 * account and banner triggers, exposes the provider's paging, loading and stub LiveData, and
 * forwards playback commands to the media manager. On construction it registers itself with the
 * idle timeout manager and seeds the provider's ready, auth-banner and tinder-banner flags. onIdle
 * later recomputes the same flags through refreshDiscovery, while onRefresh forces a reload with
 * the auth banner hidden.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.businesslayer.managers.triggers.TinderBannerTrigger
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.providers.DiscoveryProvider
import ru.pelraro.channel.features.beggar.managers.BeggarManager
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem

open class VideoViewModel : AbstractVideoViewModel(), IdleTimeoutManager.IdleListener {

    val resetHandler: IdleTimeoutManager by inject()
    /**
     * Snapshot taken at construction; it is null when accountLiveData holds no value yet, and
     * nothing in this class updates it.
     */
    var lastAccount: Account? = accountLiveData.value

    /**
     * Init blocks and initializers run in textual order, so this listener registration happens
     * before the later injected fields are declared; nothing here removes it.
     */
    init {
        resetHandler.addListener(this)
    }

    protected val tinderBannerTrigger: TinderBannerTrigger by inject()
    protected val discoveryProvider: DiscoveryProvider by inject()

    // the provider is resolved right away to set its initial state
    init {
        discoveryProvider.ready = isNotSubscribed()
        discoveryProvider.setAuthBannerNeeded(isNoAccountFlag())
        // shouldShowTinderBanner is open and runs here during base construction, so subclass
        // overrides must not read subclass fields, which are still uninitialized at this point.
        discoveryProvider.setTinderBannerNeeded(shouldShowTinderBanner())
    }

    protected val mBeggarManager: BeggarManager by inject()

    /**
     * These are getters, so each read returns whatever object the provider holds at that moment.
     */
    val isLoading: MutableLiveData<Boolean> get() = discoveryProvider.zeroItemsState
    val pagedItems: LiveData<PagedList<AbstractObject>> get() = discoveryProvider.pagedData
    val stubLiveData: LiveData<Stub?> get() = discoveryProvider.stubLiveData

    protected fun hasAccountFlag()= accountLiveData.value?.isSuccessState ?: false

    /**
     * True unless an account exists and hot is exactly true; a missing account counts as not
     * subscribed.
     */
    protected fun isNotSubscribed() = accountLiveData.value?.hot != true
    fun shouldShowBeggar() = mBeggarManager.shouldShowReview()
    open fun shouldShowTinderBanner() = tinderBannerTrigger.isDue()

    fun pauseAndPostponeBanner() {
        mediaManager.handleAction(PlayerActions.pause)
        mediaManager.advertiseHandler.deactivate()
        tinderBannerTrigger.postpone(TinderBannerTrigger.PostponeMode.FOREVER)
    }

    override fun onIdle() {
        refreshDiscovery()
    }

    fun playVideo(video: PlaylistItem) {
        video.clearWatchedTime()
        analytics.track(Blocks.selection, video)
        mediaManager.changeCurrent(video)
    }

    /**
     * Unlike refreshDiscovery, this hides the auth banner whatever the account state is and passes
     * true to refresh.
     */
    override fun onRefresh() {
        super.onRefresh()
        discoveryProvider.setAuthBannerNeeded(false)
        discoveryProvider.refresh(true)
    }

    open fun isNoAccountFlag() = !hasAccountFlag()

    fun refreshDiscovery() {
        // The flags are set before refresh() so the reload sees them; a missing account value
        // turns the auth banner on.
        discoveryProvider.setAuthBannerNeeded(!hasAccountFlag())
        discoveryProvider.setTinderBannerNeeded(shouldShowTinderBanner())
        discoveryProvider.ready = isNotSubscribed()
        discoveryProvider.refresh()
    }

    fun isChannelAvailable(channel: Channel) = discoveryProvider.hideChannel(channel)

    companion object
}
