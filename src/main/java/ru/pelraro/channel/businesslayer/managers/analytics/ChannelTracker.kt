/*
 * Collects player, ad and UI activity as Event records in a pending set and uploads them in
 * batches through IChannelApi.collectSync. start copies the device and session ids that go into
 * every batch and schedules flushEvents every 10 seconds on a Timer thread. A change of the
 * current video also flushes at once. Every event carries a VideoInfo snapshot built from the
 * shared state currentItem, viewCount, videoTime and eventFlags, which the callbacks update as
 * playback goes on. A successful upload removes the sent events and passes the returned
 * CollectResult to the current item and a LiveData.
 */
package ru.pelraro.channel.businesslayer.managers.analytics

import android.content.Context
import androidx.lifecycle.MutableLiveData
import ru.pelraro.channel.businesslayer.ApplicationStates
import ru.pelraro.channel.businesslayer.ValueSource
import ru.pelraro.channel.businesslayer.advertise.AdEvent2
import ru.pelraro.channel.businesslayer.advertise.AdInfoEvent
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerInitiators
import ru.pelraro.channel.businesslayer.player.SoundState
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.exceptions.ApiException
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.misc.toInt
import ru.pelraro.channel.objects.ClientData
import ru.pelraro.channel.objects.ClientData.Event
import ru.pelraro.channel.objects.ClientData.EventPayload
import ru.pelraro.channel.objects.ClientData.Types
import ru.pelraro.channel.objects.ClientData.VideoInfo
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.Pixel
import ru.pelraro.channel.objects.ads.AdInfoWrapper
import ru.pelraro.channel.objects.video.CollectResult
import ru.pelraro.channel.objects.video.PlaylistItem
import java.util.Collections
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

internal class ChannelTracker(private val mApi: IChannelApi) : AnalyticsTracker() {

    /**
     * viewCount grows by one each time the current video changes and is sent as viewId, so events
     * of one viewing share an id. videoTime is the last reported position in whole seconds.
     */
    private var viewCount = 0L
    private var videoTime: Long = 0L
    private var currentItem: PlaylistItem? = null
    /**
     * This bit mask is sent as VideoInfo.state and is changed only through setFlag.
     */
    private var eventFlags: Int = 0

    protected lateinit var mSessionId: String
    protected lateinit var mInstanceId: String

    private val timer = Timer()

    /**
     * The set is synchronized because the timer thread removes events while callbacks add them.
     * Being a set, it does not queue an event twice if that event equals one already pending.
     */
    private val pendingEvents = Collections.synchronizedSet(HashSet<Event>())

    private val collectResults = MutableLiveData<CollectResult>()

    override fun start(context: Context, clientContext: ClientContext) {
        super.start(context, clientContext)
        this.mInstanceId = clientContext.deviceId
        this.mSessionId = clientContext.sessionId
        // The first flush comes after 10 000 ms, then one every 10 000 ms. The task runs on the
        // Timer's own thread, so the network request blocks that thread and not the caller.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                flushEvents()
            }
        }, 10_000, 10_000)
    }

    override fun onAppStateChanged(state: ApplicationStates) {
        // 6 and 1 are masks for setFlag. 6 is binary 110 and 1 is binary 001, so setting one state
        // never clears the other.
        setFlag(6, state == ApplicationStates.foreground)
    }

    override fun onSoundStateChanged(state: SoundState) {
        setFlag(1, state == SoundState.NORMAL)
    }

    /**
     * Both channel callbacks build video info from the channel and the current flags, with an
     * empty Pixel.
     */
    override fun onEfirChannelOpened(efirChannel: EfirChannel) {
        val videoInfo = VideoInfo.create(efirChannel, eventFlags)
        addEvent(Event(type = Types.video_time, video = videoInfo, pixel = Pixel()))
    }

    override fun onEfirChannelClosed(efirChannel: EfirChannel) {
        val videoInfo = VideoInfo.create(efirChannel, eventFlags)
        addEvent(Event(type = Types.start, video = videoInfo, pixel = Pixel()))
    }

    /**
     * The returned builder ignores every field and its send does nothing, so named events made
     * here cause no request. This tracker reports only through its typed callbacks.
     */
    override fun newEvent(name: String) = object : EventBuilder(name) {
        override fun putString(field: String, value: String?): EventBuilder {
            return this
        }

        override fun putInt(field: String, value: Int): EventBuilder {
            return this
        }

        override fun putLong(field: String, value: Long): EventBuilder {
            return this
        }

        override fun send() {
        }
    }

    override fun onVideoPosition(video: PlaylistItem, time: Long) {
        // A new item (compared by equals) raises viewCount, queues a start event and flushes at
        // once, so the start is uploaded before the item's timing events. The position arrives in
        // milliseconds and is truncated: 125 400 ms becomes 125 s.
        if (currentItem != video) {
            currentItem = video
            ++viewCount

            addEvent(Event(type = Types.start, video = getItemInfo(), pixel = video.pixel))

            flushEvents()
        }

        videoTime = TimeUnit.MILLISECONDS.toSeconds(time)

        addEvent(Event(type = Types.video_time, video = getItemInfo(), pixel = video.pixel))
    }

    override fun onVideoBuffering(video: PlaylistItem) {
        addEvent(Event(type = Types.player_hit, video = getItemInfo(), pixel = video.pixel))
    }

    override fun onVideoSeek(oldPos: PlaylistItem?, isRewind: Boolean, newPos: Long) {
        // Only a rewind from a known item is reported, as a discommend event naming the item it
        // left. The video info still comes from currentItem.
        if (oldPos == null || !isRewind)
            return

        val payload = EventPayload.VideoIdPayload(oldPos.contentId)
        addEvent(buildEvent(Types.discommend, payload))
    }

    override fun onVideoLiked(video: PlaylistItem) {
        addEvent(Event(type = Types.player_in_viewport, video = getItemInfo(), pixel = video.pixel))
    }

    override fun onPlayerAction(action: PlayerActions, item: PlaylistItem?, initiator: PlayerInitiators) {
        item ?: return

        // next and prev send only the item id. pause and play send play_status with status 0 or 1,
        // plus flags for whether an ad or the user caused the change. They attach the given item's
        // info rather than currentItem's.
        val event = when (action) {
            PlayerActions.next -> buildEvent(Types.next_click, EventPayload.VideoIdPayload(item.contentId))
            PlayerActions.prev -> buildEvent(Types.prev_click, EventPayload.VideoIdPayload(item.contentId))
            PlayerActions.pause -> {
                buildEvent(Types.play_status, EventPayload.StatusAdPayload(
                        status = 0,
                        adShow = (initiator == PlayerInitiators.ad).toInt(),
                        byHuman = (initiator == PlayerInitiators.user).toInt()
                ), item)
            }
            PlayerActions.play -> {
                buildEvent(Types.play_status, EventPayload.StatusAdPayload(
                        status = 1,
                        adShow = (initiator == PlayerInitiators.ad).toInt(),
                        byHuman = (initiator == PlayerInitiators.user).toInt()
                ), item)
            }
        }

        addEvent(event)

    }

    override fun onPlayerActionAt(action: PlayerActions, item: PlaylistItem?, position: Long) {
        item ?: return

        val payload = EventPayload.VideoIdPayload(item.contentId)
        addEvent(buildEvent(Types.swipe, payload))
    }

    override fun onBlockClicked(block: Blocks, item: PlaylistItem?) {
        item ?: return

        addEvent(createVideoClickEvent(item, block.collectTag))
    }

    override fun onBlockViewed(source: ValueSource?, block: Blocks, video: PlaylistItem) {
        addEvent(createVideoInViewportEvent(source, video, block.collectTag))
    }

    override fun onSeekRequested(value: Int, maxValue: Int) {
        // The position becomes a rounded percent: value 30 of maxValue 50 gives 60. The zero check
        // matters because 0/0 in Float is NaN, and roundToInt throws on NaN. Nothing is sent while
        // there is no current item.
        if (maxValue == 0) return

        currentItem?.let { item ->
            val volumePercent = (value * 100F / maxValue).roundToInt()
            val payload = EventPayload.VolumePayload(volumePercent)

            val event = buildEvent(Types.volume_change, payload, item)
            addEvent(event)
        }
    }

    override fun onAdEvent(event: AdEvent2) {
        // Only an AdInfoEvent carries ad data. Other ad events, and ones without a playlist item,
        // are ignored. The event type is taken from the ad event itself.
        if (event is AdInfoEvent) {
            val item = event.playlistItem ?: return

            val adPayload = createAdPayload(event.adInfo)
            val adInfo = getItemInfo(item)

            addEvent(Event(type = event.type,
                    video = adInfo,
                    data = adPayload,
                    pixel = item.pixel))
        }
    }

    protected fun flushEvents() {
        // Locking on the tracker keeps the timer and an immediate flush from onVideoPosition from
        // uploading at the same time. The pending set is copied first, and only the copied events
        // are removed later, so events added during the request wait for the next flush.
        synchronized<Unit>(this) {
            if (pendingEvents.isEmpty()) {
                return
            }

            val data = ClientData().apply {
                deviceId = mInstanceId
                sessionId = mSessionId
                events = ArrayList(pendingEvents)
                currentItem?.let { item ->
                    setCurrentVideoId(item.contentId)
                }
            }

            try {
                RemoteLogHolder.d(TAG, "Pushed -> ${data.events.size}")

                // The request blocks the calling thread. A 404 is turned into ApiException so it
                // takes the dropping path below.
                val response = mApi.collectSync(data).execute()
                val code = response.code()
                if (code == 404) {
                    throw ApiException(code, "Response status = 404")
                }

                val body = response.body()
                // A null or unsuccessful body leaves the events pending, so they are sent again on
                // the next tick.
                if (body != null && body.isSuccessful()) {
                    pendingEvents.removeAll(data.events)
                    onCollectResult(body.getBody())
                }
            } catch (e: ApiException) {
                e.printStackTrace()

                // events rejected by the API are dropped instead of being retried
                pendingEvents.removeAll(data.events)
            } catch (e: Throwable) {
                // Any other failure, such as a network error, keeps the events for a retry.
                e.printStackTrace()
            }
        }
    }

    /**
     * currentItem takes priority over the argument. The given item is used only while nothing is
     * current, for example for an ad event that arrives before the first position.
     */
    protected fun getItemInfo(item: PlaylistItem? = null) = createItemInfo(currentItem ?: item)

    protected fun createItemInfo(item: PlaylistItem?): VideoInfo? {
        if (item != null) {
            // All times here are in seconds. videoTime is the last reported position, duration the
            // item's length.
            return VideoInfo(
                    viewId = viewCount,
                    videoId = item.contentId,
                    externalVideoId = 0,
                    videoTime = videoTime,
                    watchTimeAccum = TimeUnit.MILLISECONDS.toSeconds(item.watchedTimeAccum),
                    duration = item.metadata.duration,
                    state = eventFlags)
        }

        return null
    }

    /**
     * Click events record the superclass appState, while viewport events record the given source.
     * Both record the block's collectTag.
     */
    protected fun createVideoClickEvent(video: PlaylistItem, block: String): Event {
        val state = appState
        val payload = EventPayload.BlockPayload(video.contentId, state?.value(), block)

        return Event(type = Types.video_click,
                data = payload,
                video = getItemInfo(),
                pixel = video.pixel)
    }

    protected fun createVideoInViewportEvent(source: ValueSource?, video: PlaylistItem, block: String): Event {
        val payload = EventPayload.BlockPayload(video.contentId, source?.value(), block)

        return Event(type = Types.video_in_viewport,
                data = payload,
                video = getItemInfo(),
                pixel = video.pixel)
    }

    protected fun createAdPayload(adInfo: AdInfoWrapper): EventPayload.AdPayload {
        return EventPayload.AdPayload(
                adWatchDuration = adInfo.elapsed,
                adWatchPercent = adInfo.getProgressPercent(),
                bannerId = adInfo.bannerId,
                padId = adInfo.padId,
                slotId = adInfo.slotId,
                status = adInfo.status,
                byHuman = adInfo.byHuman
        )
    }

    protected fun addEvent(event: Event) {
        pendingEvents.add(event)
    }

    protected fun buildEvent(type: Types, payload: EventPayload): Event {
        return buildEvent(type, payload, currentItem)
    }

    /**
     * Without an item, the event has no video info and gets a fresh Pixel.
     */
    protected fun buildEvent(type: Types, payload: EventPayload, item: PlaylistItem?): Event {
        val videoInfo = createItemInfo(item)
        return Event(type = type,
                data = payload,
                video = videoInfo,
                pixel = item?.pixel ?: Pixel())
    }

    protected fun onCollectResult(result: CollectResult?) {
        result?.let { r ->
            currentItem?.applyCollectResult(r)
        }
        // postValue allows this call on the timer thread, and LiveData delivers the value to
        // observers on the main thread. A null result is still posted.
        collectResults.postValue(result)
    }

    /**
     * flag is a bit mask. With eventFlags at 1, setFlag(6, true) gives 7, and setFlag(6, false)
     * then gives 1 again.
     */
    protected fun setFlag(flag: Int, enable: Boolean) {
        var newFlags = eventFlags

        newFlags = when(enable) {
            true -> newFlags or flag
            false -> newFlags and flag.inv()
        }

        eventFlags = newFlags
    }

    companion object {
        private const val TAG = "ChannelTracker"
    }
}
