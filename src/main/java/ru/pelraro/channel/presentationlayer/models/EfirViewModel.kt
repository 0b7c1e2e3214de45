/*
 * Connects the live-broadcast screen to an injected EfirManager, exposing its dates, channel
 * loaders and programs as LiveData and passing user actions straight to it. A Timer started at
 * construction runs once a second after a one-second delay. Each run posts the manager's playing
 * state into channelInfo on the main dispatcher, then calls tick and removeFinishedPrograms on the
 * timer thread. Seek events also publish into channelInfo, this time with a playback offset.
 * onCleared stops the timer and then reloads the manager.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.EfirManager
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.SmotriChannelInfo
import java.util.Timer
import java.util.TimerTask

class EfirViewModel : AbstractVideoViewModel() {

    protected val efirManager: EfirManager by inject()
    /**
     * Timer runs its tasks on its own background thread, not the main thread.
     */
    private val timer = Timer()
    private var channelInfo: MutableLiveData<SmotriChannelInfo> = MutableLiveData()

    /**
     * The getter runs on every access, so this property and the two below always ask the manager
     * rather than keeping a reference.
     */
    val dates: MutableLiveData<List<EfirDate>>
        get() = efirManager.getDates()

    val channelListUpdates: ValueLiveData<LoadableWrapper<List<EfirChannel>>>
        get() = efirManager.getChannelsLoader()

    val programs: MutableLiveData<List<EfirChannel.Program>>
        get() = efirManager.getPrograms()

    init {
        // Runs before the timer is scheduled, so the first tick already sees the reset provider.
        efirManager.resetProvider()

        // Refreshes the playback state once a second
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // MutableLiveData.value may only be set on the main thread, hence the switch to
                // Dispatchers.Main. launch returns at once, so tick and removeFinishedPrograms can
                // run before this assignment happens.
                CoroutineScope(Dispatchers.Main).launch {
                    channelInfo.value = SmotriChannelInfo(efirManager.isPlaying())
                }

                efirManager.tick()
                efirManager.removeFinishedPrograms()
            }
        }, 1000, 1000)
    }

    fun selectDate(date: EfirDate) {
        efirManager.selectDate(date)
    }

    fun saveChannel(efirChannel: EfirChannel) {
        efirManager.saveChannel(efirChannel)
    }

    override fun onCleared() {
        super.onCleared()
        // cancel stops future runs, but a run already in progress may still finish after reload
        // starts.
        timer.cancel()
        efirManager.reload()
    }

    fun getChannelList(): ValueLiveData<LoadableWrapper<List<EfirChannel>>> {
        return efirManager.getChannels()
    }

    fun getCurrentChannel(): EfirChannel? {
        return efirManager.getCurrentChannel()
    }

    fun getChannelInfo(): MutableLiveData<SmotriChannelInfo> {
        return channelInfo
    }

    fun refreshSchedule() {
        efirManager.refreshChannels()
    }

    fun startUpdates() {
        efirManager.play()
    }

    fun stopUpdates() {
        efirManager.pause()
    }

    fun retryLoad() {
        efirManager.runPendingActions()
    }

    fun selectChannel(efirChannel: EfirChannel) {
        efirManager.selectChannel(efirChannel)
    }

    override fun onSeekPosition(positionMs: Long) {
        val offset = efirManager.getPlaybackOffset(positionMs)
        // postValue can be called from any thread and delivers the value on the main thread.
        // Unlike the timer path, this value also carries the offset derived from positionMs.
        channelInfo.postValue(SmotriChannelInfo(efirManager.isPlaying(), offset))
    }

    companion object
}
