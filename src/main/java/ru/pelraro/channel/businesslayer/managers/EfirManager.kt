/*
 * Keeps channel and program state for the player. It turns the media manager's playlist into a
 * timed program list, tracks the current channel and moves the selection flag in the provider's
 * channel list. Choosing a channel decides whether the media manager is suppressed and whether
 * playback resumes. For a non-Smotri channel, a periodic tick reports it through channelMgr on
 * every tenth call. The provider and media manager are injected lazily and reached through
 * getters, so neither is resolved until first used, and currentChannel starts as the provider's
 * Smotri channel.
 */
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

    /**
     * Rebuilt from scratch on every playlist change observed in init and exposed by getPrograms.
     */
    private val programsData = MutableLiveData<List<EfirChannel.Program>>()
    private var currentChannel: EfirChannel
    private var pollCounter = 0

    init {
        // Programs follow each other: each one starts where the previous one stopped
        mediaManager.getPlaylistData().observeForever {
            val result = mutableListOf<EfirChannel.Program>()
            // Timestamps are in seconds. Example: now 1000, startVideo 30, duration 120000 ms
            // gives startTs 970 and stopTs 1090, and the next program is chained from 1090.
            var start = System.currentTimeMillis() / 1000
            it.getRemainingItems().forEach {
                val program = EfirChannel.Program.ProgramFactory.create(it)
                program.startTs = start - it.metadata.startVideo
                program.stopTs = program.startTs + it.metadata.duration / 1000
                start = program.stopTs
                // Every program is tagged with the provider's Smotri channel, not with
                // currentChannel.
                program.channel = fetchCurrentChannel()
                result.add(program)
            }
            programsData.value = result
        }
        // Assigned after the observer is registered; the observer reads the channel through
        // fetchCurrentChannel, so it does not depend on this field.
        currentChannel = efirProvider.smotriChannel
    }

    fun selectChannel(efirChannel: EfirChannel) {
        currentChannel = efirChannel
        // Channels not by Smotri suppress the media manager and are reported opened through
        // channelMgr. Smotri channels unsuppress and resume playback.
        val suppressed = !efirChannel.bySmotri
        mediaManager.setSuppressed(suppressed)
        updatePlayback(efirChannel.bySmotri)
        if (suppressed) channelMgr.saveChannel(efirChannel)
        efirProvider.channelsData.value?.value?.let {
            val list = ArrayList<EfirChannel>()
            list.addAll(it)
            var selected = -1
            var desired = -1
            // The return inside this inline lambda leaves selectChannel, so choosing the channel
            // that is already selected leaves the list untouched.
            it.forEachIndexed { idx, ch ->
                if (ch.selected && ch.id == efirChannel.id) return
                if (ch.selected) selected = idx
                else if (!ch.selected && ch.id == efirChannel.id) desired = idx
            }
            // Nothing is sent to the provider when no channel is flagged as selected or the chosen
            // id is not in the list.
            if (selected == -1 || desired == -1) return
            // Move the selection flag from the previously selected channel to the chosen one
            val current = list[selected].copy()
            val desir = list[desired].copy()
            current.selected = false
            list.removeAt(selected)
            list.add(selected, current)
            desir.selected = true
            list.removeAt(desired)
            list.add(desired, desir)
            efirProvider.updateChannels(list)
        }
    }

    fun selectDate(date: EfirDate?) {
        if (date == null) return
        // Dates are flagged in place, so only entries equal to the given date end up selected, and
        // this happens before the provider is given the new date.
        efirProvider.dates.value?.forEach {
            if (it == date) {
                it.isSelected = true
            } else {
                it.isSelected = false
            }
        }
        efirProvider.setDate(date)
    }

    fun resetProvider() = efirProvider.reload()

    fun runPendingActions() = efirProvider.runPendingActions()

    fun refreshChannels() = efirProvider.refresh()

    fun saveChannel(efirChannel: EfirChannel) = efirProvider.onFavoriteClicked(efirChannel)

    fun getChannels() = efirProvider.channelsData

    fun getPrograms() = programsData

    fun getCurrentChannel() = currentChannel

    /**
     * Subtracts the given value from the player's current position and divides by 1000, e.g.
     * position 65000 and current 5000 give 60.
     */
    fun getPlaybackOffset(current: Long) = (mediaManager.player.player.currentPosition - current) / 1000

    /**
     * Pruning of finished programs only happens while the provider's date is today.
     */
    protected fun isLoaded() = efirProvider.date.isToday

    fun isPlaying() = mediaManager.player.isPlaying

    fun fetchCurrentChannel() = efirProvider.smotriChannel

    fun play() {
        updatePlayback(true)
    }

    fun pause() {
        updatePlayback(false)
    }

    fun reload() {
        // Unsuppresses the media manager and points back at the Smotri channel, but does not
        // itself resume playback.
        mediaManager.setSuppressed(false)
        efirProvider.clearChannels()
        currentChannel = fetchCurrentChannel()
    }

    /**
     * For channels not by Smotri, channelMgr.refresh reports the watching on every
     * POLL_INTERVAL-th call (every 10th). pollCounter keeps its count while a Smotri channel is current.
     */
    fun tick() {
        if (!currentChannel.bySmotri) {
            pollCounter++
            if (pollCounter == POLL_INTERVAL) {
                // selectChannel never resets the counter, so a partial count carries over when
                // switching from one non-Smotri channel to another.
                pollCounter = 0
                channelMgr.refresh(currentChannel)
            }
        }
    }

    fun removeFinishedPrograms() {
        if (!isLoaded()) return
        efirProvider.channelsData.value?.value?.let {
            var needToSave = false
            val list = it.map {
                val c = it.copy()
                // At most one program per channel is dropped per call: the head goes only when it
                // is not live and a later program is, so repeated calls trim up to the live
                // program.
                if (!c.bySmotri && c.programs.isNotEmpty() &&
                        containsLiveProgram(c.programs) && !c.programs[0].isLive) {
                    c.programs.removeAt(0)
                    needToSave = true
                }
                return@map c
            }
            // The provider is updated only if at least one channel lost a program.
            if (needToSave) efirProvider.updateChannels(list)
        }
    }

    fun getDates() = efirProvider.dates

    fun getChannelsLoader() = efirProvider.favoritesData

    protected fun updatePlayback(shouldPlay: Boolean) {
        // In CONTENT mode a play or pause action is sent only when the player's state differs from
        // the wanted one; in ADVERTISE mode the ad handler's active flag is changed instead; in
        // any other mode nothing happens.
        if (mediaManager.playerMode.isState(PlayerModes.CONTENT)) {
            val playing = mediaManager.player.isPlaying
            val action = if (shouldPlay) PlayerActions.play else PlayerActions.pause
            if (playing != shouldPlay) mediaManager.handleAction(action)
        } else if (mediaManager.playerMode.isState(PlayerModes.ADVERTISE) &&
                mediaManager.advertiseHandler.isAdActive != shouldPlay) {
            mediaManager.advertiseHandler.setActive(shouldPlay)
        }
    }
    private fun containsLiveProgram(programs: List<EfirChannel.Program>): Boolean {
        programs.forEach { if (it.isLive) return true }
        return false
    }

    protected val efirProvider
        get() = efirProviderLazy.value
    protected val mediaManager
        get() = mediaManagerLazy.value
    // The web channels' opening and watching go to analytics (the tracker's live-TV events).
    protected val channelMgr
        get() = analyticsTracker
}
