package ru.pelraro.channel.businesslayer.managers

import androidx.lifecycle.MutableLiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.player.PlayerActions
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.businesslayer.providers.EfirProvider
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate

class EfirManager: BaseManager() {
    companion object {
        private const val POLL_INTERVAL = 10
    }
    private val efirProviderLazy = inject<EfirProvider>()
    private val mediaManagerLazy = inject<MediaManager>()

    private val programsData = MutableLiveData<List<EfirChannel.Program>>()
    private var currentChannel: EfirChannel
    private var pollCounter = 0

    init {
        // Programs follow each other: each one starts where the previous one stopped
        mediaManager.getPlaylistData().observeForever {
            val result = mutableListOf<EfirChannel.Program>()
            // Timestamps are in seconds. Example: now 1000, startOffset 30, duration 120000 ms
            // gives startTs 970 and stopTs 1090, and the next program is chained from 1090.
            var start = System.currentTimeMillis() / 1000
            it.getRemainingItems().forEach {
                val program = EfirChannel.Program.factory(it)
                program.startTs = start - it.metadata.startOffset
                program.stopTs = program.startTs + it.metadata.duration / 1000
                start = program.stopTs
                // Uses fetchCurrentChannel() rather than currentChannel. observeForever can
                // deliver an already-set value before currentChannel is assigned below.
                program.channel = fetchCurrentChannel()
                result.add(program)
            }
            programsData.value = result
        }
        currentChannel = efirProvider.smotriChannel
    }

    fun selectChannel(efirChannel: EfirChannel) {
        currentChannel = efirChannel
        // Channels not by Smotri suppress the media manager and are persisted through channelMgr.
        // Smotri channels unsuppress and resume playback.
        val suppressed = !efirChannel.isBySmotri()
        mediaManager.setSuppressed(suppressed)
        updatePlayback(efirChannel.isBySmotri())
        if (suppressed) channelMgr.saveChannel(efirChannel)
        efirProvider.channels.value?.value?.let {
            val list = ArrayList<EfirChannel>()
            list.addAll(it)
            var selected = -1
            var desired = -1
            it.forEachIndexed { idx, ch ->
                if (ch.isSelected() && ch.id == efirChannel.id) return
                if (ch.isSelected()) selected = idx
                else if (!ch.isSelected() && ch.id == efirChannel.id) desired = idx
            }
            // Nothing is published unless both a selected channel and the chosen unselected one
            // were found.
            if (selected == -1 || desired == -1) return
            // Move the selection flag from the previously selected channel to the chosen one
            val current = list[selected].copy()
            val desir = list[desired].copy()
            current.isSelected(false)
            list.removeAt(selected)
            list.add(selected, current)
            desir.isSelected(true)
            list.removeAt(desired)
            list.add(desired, desir)
            efirProvider.updateChannels(list)
        }
    }

    fun selectDate(date: EfirDate?) {
        if (date == null) return
        efirProvider.dates.value?.forEach {
            if (it == date) {
                it.isSelected(true)
            } else {
                it.isSelected(false)
            }
        }
        efirProvider.date = date
    }

    fun resetProvider() = efirProvider.reset()

    fun stopLoading() = efirProvider.refresh()

    fun refreshChannels() = efirProvider.runPendingActions()

    fun saveChannel(efirChannel: EfirChannel) = efirProvider.toggleFavorite(efirChannel)

    fun getChannels() = efirProvider.channels

    fun getPrograms() = programsData

    fun getCurrentChannel() = currentChannel

    /**
     * current is in milliseconds and the result is in seconds. Example: position 125000, current
     * 5000 gives 120.
     */
    fun getPlaybackOffset(current: Long) = (mediaManager.player.progress.positionMs - current) / 1000

    protected fun isLoaded() = efirProvider.date.isToday()

    fun isPlaying() = mediaManager.player.isPlaying()

    fun fetchCurrentChannel() = efirProvider.smotriChannel

    fun play() {
        updatePlayback(true)
    }

    fun pause() {
        updatePlayback(false)
    }

    fun reload() {
        mediaManager.setSuppressed(false)
        efirProvider.clearChannels()
        currentChannel = fetchCurrentChannel()
    }

    /**
     * For channels not by Smotri, channelMgr.refresh runs on every POLL_INTERVAL-th call (every
     * 10th). pollCounter keeps its count while a Smotri channel is current.
     */
    fun tick() {
        if (!currentChannel.isBySmotri()) {
            pollCounter++
            if (pollCounter == POLL_INTERVAL) {
                pollCounter = 0
                channelMgr.refresh(currentChannel)
            }
        }
    }

    /**
     * Only applies when the selected date is today. Each call drops at most the first program per
     * channel, and only when a later program is live. Channels are copied, and the provider is
     * updated only if something was removed.
     */
    fun removeFinishedPrograms() {
        if (!isLoaded()) return
        efirProvider.channels.value?.value?.let {
            var needToSave = false
            val list = it.map {
                val c = it.copy()
                if (!c.isBySmotri() && c.getPrograms().isNotEmpty() &&
                        containsLiveProgram(c.getPrograms()) && !c.getPrograms()[0].isLive()) {
                    c.getPrograms().removeAt(0)
                    needToSave = true
                }
                return@map c
            }
            if (needToSave) efirProvider.updateChannels(list)
        }
    }

    fun getDates() = efirProvider.dates

    fun getChannelsLoader() = efirProvider.channelsLoader

    /**
     * Acts only when the current state differs from shouldPlay. Player modes other than CONTENT
     * and ADVERTISE are ignored.
     */
    protected fun updatePlayback(shouldPlay: Boolean) {
        if (mediaManager.playerMode.isState(PlayerModes.CONTENT)) {
            val playing = mediaManager.player.isPlaying()
            val action = if (shouldPlay) PlayerActions.play else PlayerActions.pause
            if (playing != shouldPlay) mediaManager.handleAction(action)
        } else if (mediaManager.playerMode.isState(PlayerModes.ADVERTISE) &&
                mediaManager.advertiseHandler.isPlaying() != shouldPlay) {
            mediaManager.advertiseHandler.setPlaying(shouldPlay)
        }
    }
    private fun containsLiveProgram(programs: List<EfirChannel.Program>): Boolean {
        programs.forEach { if (it.isLive()) return true }
        return false
    }

    protected val efirProvider
        get() = efirProviderLazy.value
    protected val mediaManager
        get() = mediaManagerLazy.value
}
