package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.providers.ChannelBannerProvider
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem

class ChannelVideoModel : VideoViewModel() {
    companion object {
        // Ids of banners the user has dismissed, shared across instances
        private val dismissedBanners = LinkedHashSet<String>()
    }

    protected val bannerProvider: ChannelBannerProvider by inject()
    /**
     * Fetched from mediaManager on first access; later reads return the same LiveData.
     */
    val currentChannel: LiveData<Channel> by lazy { mediaManager.getChannelData() }

    private var banners: List<Channel.Banner>? = null

    /**
     * Null when no banners were set, or when every banner is dismissed or not live.
     */
    fun findActiveBanner(): Channel.Banner? {
        return banners?.firstOrNull { it.isLive && !dismissedBanners.contains(it.id) }
    }

    fun setBanners(newBanners: List<Channel.Banner>?) {
        banners = newBanners
    }

    fun loadBanners(channel: Channel): LiveData<List<Channel.Banner>> {
        return bannerProvider.getBannerList(channel)
    }

    fun showBanner(item: Channel.Banner) {
        analytics.onBannerShown(item)
    }

    fun startPlayback(
        channel: Channel?,
        list: List<Channel.Item>?,
        item: PlaylistItem?) {

        val id = item?.contentId
        // Stays 0 when the item or the list is missing.
        var index = 0
        // Position of the selected item in the list, -1 if it is not there
        if (id != null && list != null) {
            index = list.indexOfFirst { it.video.contentId == id }
        }

        // The channel is started before the item is made current, and the item's watched time is
        // cleared first.
        mediaManager.startChannel(channel, list, index)
        item?.let {
            it.clearWatchedTime()
            mediaManager.changeCurrent(it)
        }
    }

    fun dismissBanner(item: Channel.Banner) {
        dismissedBanners.add(item.id)
        analytics.onBannerHide(item)
    }

    fun clickBanner(item: Channel.Banner) {
        // Playback is paused before the click is reported.
        mediaManager.handleAction(PlayerActions.pause)
        analytics.onBannerClick(item)
    }

    override fun shouldShowTinderBanner(): Boolean = false

    /** Fetches the banner list again; the screen's banner observers get the new one. */
    fun refreshBanners() = bannerProvider.refreshBanners()

    /** The channel's grid came back empty: its videos load again from the server, by its tags. */
    fun reloadChannel(channel: Channel) = mediaManager.startChannel(channel)
}
