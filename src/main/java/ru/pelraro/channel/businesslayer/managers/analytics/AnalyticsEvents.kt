/*
 * Maps each tracker callback to a named analytics event, and subclasses decide how events are
 * stored and delivered. Every handler follows the same path: it opens a builder with startEvent,
 * adds fields through putString, putInt or putLong, and ends with send(). Video and banner
 * handlers share common fields through createVideoEvent and createBannerEvent. Handlers given a
 * null item return without sending anything. Ad callbacks are turned into event names at run time
 * instead of using fixed names.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import ru.pelraro.channel.businesslayer.ValueHolder
import ru.pelraro.channel.businesslayer.advertise.AdCompleteEvent
import ru.pelraro.channel.businesslayer.advertise.AdEvent2
import ru.pelraro.channel.businesslayer.advertise.AdStartEvent
import ru.pelraro.channel.businesslayer.advertise.AdStates
import ru.pelraro.channel.businesslayer.advertise.StateEvent
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.PlaylistItem

abstract class AnalyticsEvents : AnalyticsTracker() {
    override fun onAppStarted() {
        startEvent("favorite_video_in_context_menu").send()
    }

    override fun onAppForeground() {
        startEvent("show_context_menu").send()
    }

    override fun onAppBackground() {
        startEvent("submenu_context_menu").send()
    }

    override fun onFullscreenChanged(fullscreen: Boolean) {
        // A true value records start as "new" and false records "background". The day part is
        // derived from the same current-hour source as the hour field.
        val startType = if (fullscreen) "new" else "background"
        startEvent("app_open")
            .putString("start", startType)
            .putInt("Device Hour of day", currentHour())
            .putString("Device Day part", dayPart(currentHour()))
            .send()
    }

    override fun onNetworkChanged(connected: Boolean) {
        // Only a loss of connection produces an event, and reconnecting sends nothing.
        if (!connected) {
            startEvent("logout_click").send()
        }
    }

    override fun onBlockClicked(block: Blocks, item: PlaylistItem?) {
        // With no playlist item there are no video fields to fill, so the click is dropped.
        if (item == null) {
            return
        }

        createVideoEvent("video_click", item)
            .putString("screen", appState?.toString())
            .putString("block", block.collectTag)
            .send()
    }

    override fun onLogout() {
        startEvent("dislike_video_in_context_menu").send()
    }

    override fun onAccountLogin(account: Account, provider: ClientContext.Providers) {
        startEvent("login_success").send()
    }

    /**
     * maxCount is stored under the key "Rate" and count under "Count", and the three other count
     * handlers use the same pairing.
     */
    override fun onErrorMessage(count: Int, maxCount: Int, msg: String) {
        startEvent("review_feedback_postpone")
            .putInt("Count", count)
            .putInt("Rate", maxCount)
            .putString("message", msg)
            .send()
    }

    override fun onVideoSeek(item: PlaylistItem?, value: Boolean, time: Long) {
        if (item == null) {
            return
        }

        createVideoEvent("video_block", item)
            .putString("screen", appState?.toString())
            .putString("value", booleanToText(value))
            .send()
    }

    override fun onStop() {
        startEvent("like_video_in_context_menu").send()
    }

    override fun onVideoCompleted(video: PlaylistItem) {
        createVideoEvent("video_watched", video).send()
    }

    override fun onVideoShared(video: PlaylistItem) {
        createVideoEvent("first_video_watched", video).send()
    }

    override fun onWarning(count: Int, maxCount: Int, msg: String) {
        startEvent("review_feedback_success")
            .putInt("Count", count)
            .putInt("Rate", maxCount)
            .putString("message", msg)
            .send()
    }

    override fun onVideoStart(video: PlaylistItem) {
        createVideoEvent("video_start", video).send()
    }

    override fun onVideoFlagChanged(video: PlaylistItem, flag: Boolean) {
        createVideoEvent("video_favorite", video)
            .putString("value", booleanToText(flag))
            .send()
    }

    override fun onViewportChanged(count: Int, maxCount: Int) {
        startEvent("review_rate_postpone")
            .putInt("Count", count)
            .putInt("Rate", maxCount)
            .send()
    }

    override fun onBufferRange(count: Int, maxCount: Int) {
        startEvent("review_feedback_shown")
            .putInt("Count", count)
            .putInt("Rate", maxCount)
            .send()
    }

    override fun onCacheCleared() {
        startEvent("start_video_in_context_menu").send()
    }

    override fun onClose() {
        startEvent("onboarding_finished").send()
    }

    override fun onFeedSource(source: ValueHolder) {
        startEvent("login_dialog")
            .putString("source", source.value())
            .send()
    }

    override fun onProviderError(providerName: String) {
        startEvent("login_click").send()
    }

    override fun onSizeChanged(count: Int, maxCount: Int) {
        startEvent("review_rate_store")
            .putInt("Count", count)
            .putInt("Rate", maxCount)
            .send()
    }

    override fun onOpen() {
        startEvent("app_first_open").send()
    }

    override fun onPercentChanged(percent: Int) {
        // The single percent value goes into the "Count" key, and no "Rate" is sent.
        startEvent("review_rate_shown")
            .putInt("Count", percent)
            .send()
    }

    override fun onScrollChanged(x: Int, y: Int) {
        // Cards are recorded one-based, so x = 0 is sent as card 1, and y is not recorded.
        startEvent("onboarding_skip").putInt("card", x + 1).send()
    }

    override fun onRetry() {
        startEvent("onboarding_show").send()
    }

    override fun onErrorDetails(count: Int, maxCount: Int, msg: String, errorMsg: String) {
        startEvent("review_feedback_fail")
            .putInt("Count", count)
            .putInt("Rate", maxCount)
            .putString("message", msg)
            .putString("Error message", errorMsg)
            .send()
    }

    override fun onAdEvent(event: AdEvent2) {
        // Only StateEvent instances are tracked, and any other AdEvent2 is ignored.
        if (event is StateEvent) {
            val state = event.state
            // The when covers every AdStates value, and NONE maps to an empty format that stops
            // processing below.
            val titleFormat = when (state) {
                AdStates.PREROLL -> "preroll_%s"
                AdStates.POSTROLL -> "postroll_%s"
                AdStates.MIDROLL -> "midroll_%s"
                AdStates.NONE -> ""
            }

            if (titleFormat.isEmpty()) {
                return
            }

            // The action fills the %s slot. For example, MIDROLL with an AdStartEvent gives
            // "midroll_start", PREROLL with an AdCompleteEvent gives "preroll_finished", and any
            // other StateEvent subtype gives a name ending in "_undefined".
            val action = when (event){
                is AdStartEvent -> "start"
                is AdCompleteEvent -> "finished"
                else -> "undefined"
            }

            val fmt = String.format(titleFormat, action)
            startEvent(fmt).send()
        }
    }

    override fun onUserAction(text: String?) {
        // A null text is recorded as "UNKNOWN" so the message field is always present.
        startEvent("login_error").putString("message", text ?: "UNKNOWN").send()
    }

    override fun onBannerClick(item: Channel.Banner) {
        createBannerEvent("football_banner_click", item).send()
    }

    override fun onBannerHide(item: Channel.Banner) {
        createBannerEvent("football_banner_close", item).send()
    }

    override fun onBannerShown(item: Channel.Banner) {
        createBannerEvent("football_banner_show", item).send()
    }

    /**
     * Banner events carry the banner's title, league, start time and start date under fixed keys,
     * and the caller may add more fields before sending.
     */
    protected fun createBannerEvent(name: String, item: Channel.Banner): EventBuilder {
        return startEvent(name)
            .putString("title", item.title)
            .putString("league", item.league)
            .putString("startTime", item.startTime)
            .putString("startDate", item.startDate)
    }

    /**
     * Every video event carries id, title, duration, compatibility and favorite flag, and callers
     * may chain more fields before calling send().
     */
    protected fun createVideoEvent(name: String, video: PlaylistItem): EventBuilder {
        val event = startEvent(name)
            .putLong("id", video.contentId)
            .putString("title", video.getCachedTitle())
            .putLong("duration", video.metadata.duration)
            .putInt("compatibility", video.compatibility)
            .putString("is_favorite", booleanToText(video.metadata.isFavorite))

        // The result of the series chain is discarded. This works only because the builder returns
        // itself, as both FacebookEvent and FirebaseEvent do, so the fields land on the same
        // event.
        val series = video.series
        if (series != null) {
            event
                .putLong("series_id", series.id)
                .putString("series_title", series.title)
        }

        return event
    }


}
