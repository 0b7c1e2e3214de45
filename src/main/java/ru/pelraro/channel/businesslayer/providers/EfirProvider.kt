/*
 * Holds the state for a TV schedule screen: a strip of seven dates, the full channel list and the
 * favorites taken from it, each exposed as LiveData around a LoadableWrapper. reload builds the
 * dates first and then loads channels, because createProgramsSchedule reads dates.value with a
 * non-null assertion. Loading runs in a Default-dispatcher coroutine in this order: the channel
 * list, then one program request spanning the whole date strip (cached and grouped per
 * ext_group_id), then one program request per channel for the selected date. Favorite toggles
 * update the lists at once, roll back on failure and queue a retry that runPendingActions replays.
 */
package ru.pelraro.channel.businesslayer.providers

import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelraro.channel.businesslayer.exception.EfirMainException
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.objects.BooleanRateRequest
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import java.util.Calendar
import java.util.concurrent.TimeUnit

class EfirProvider(context: Context, val apiManager: ApiManager, val api: IChannelApi) {

    val dates = MutableLiveData<List<EfirDate>>()
    /**
     * The posted value always starts with smotriChannel, followed by the channels from the API.
     */
    protected val channels = LoadableWrapper<List<EfirChannel>>()
    val channelsData = ValueLiveData(channels)

    private val favorites = LoadableWrapper<List<EfirChannel>>()
    val favoritesData = ValueLiveData(favorites)

    protected val timeAdapter by LazyFactory.createLazy { TimeAdapter.getInstance(context) }
    val smotriChannel by LazyFactory.createLazy { EfirChannel.create() }
    lateinit var date: EfirDate
        private set


    companion object {

        /**
         * A fixed 24-hour step in milliseconds (86,400,000), added to the start of today to build
         * the date strip.
         */
        private var dayMillis = TimeUnit.DAYS.toMillis(1)
    }

    /**
     * Every access to this list synchronizes on the list itself, because failed favorite
     * coroutines add to it from a background thread.
     */
    protected val pendingRunnables: MutableList<Runnable> = ArrayList()
    /**
     * Once this list is non-empty, createProgramsSchedule returns at once, so the wide schedule is
     * fetched only once per instance.
     */
    private var programs: MutableList<EfirChannel.Program> = ArrayList()
    /**
     * Keyed by program ext_group_id, with one EfirDate for each program start.
     */
    private val datesByChannel = HashMap<Long, MutableList<EfirDate>>()

    /**
     * Example: channels with ids 3, 7 and 9 give "3,7,9". An empty list gives an empty string.
     */
    protected fun joinIds(efirChannels: List<EfirChannel>): String {
        return StringBuilder().also {
            for ((index, channel) in efirChannels.withIndex()) {
                it.append(channel.id)
                if (index != efirChannels.size - 1) {
                    it.append(",")
                }
            }
        }.toString()
    }

    fun reload() {
        initDates()
        getChannels(ChannelDataType.BOTH)
    }

    protected fun getChannels(dataType: ChannelDataType) {
        // isLoaded reports the isLoading flags, so this returns early while a load for the same
        // type is still running.
        if (isLoaded(dataType)) return

        // Clears the affected wrappers, marks them loading and posts them before any network work
        // starts.
        refreshData(dataType)

        CoroutineScope(Dispatchers.Default).launch {
            val channelsList = mutableListOf<EfirChannel>()
            channelsList.add(smotriChannel)

            val result = apiManager.handle(api.tvChannels())

            // On failure the lists stay cleared from refreshData. Only the error is set, and it is
            // posted.
            if (!result.isSuccess) {
                setError(dataType)
                postData(dataType)
                return@launch
            }

            // A successful result with a null value is treated as an empty channel list.
            val items = result.value ?: emptyList()
            createProgramsSchedule(items)

            initChannelPrograms(items)

            channelsList += items
            // For ONLY_CHANNELS (the setDate path) only the channel list is replaced, and
            // favorites keep their earlier contents.
            storeChannels(dataType, channelsList)

            postData(dataType)
        }
    }

    /**
     * Favorites are rebuilt from the given list by their isFavorite flag. The list does not need
     * to contain smotriChannel.
     */
    fun updateChannels(list: List<EfirChannel>) {
        storeChannels(ChannelDataType.BOTH, list)
        postData(ChannelDataType.BOTH)
    }

    protected fun initDates() {
        val today = timeAdapter.getDayStartMillis(System.currentTimeMillis())

        // Seven days: yesterday, today and the next five days. The wider schedule request in
        // createProgramsSchedule covers this range.
        val dates = listOf(
                today - dayMillis,
                today,
                today + dayMillis,
                today + dayMillis * 2,
                today + dayMillis * 3,
                today + dayMillis * 4,
                today + dayMillis * 5).map { createDate(it) }

        // Index 1 is today. It becomes the selected date that the per-channel program requests
        // use.
        date = dates[1]
        dates[1].let {
            it.isToday = true
            it.isSelected = true
        }
        // This uses setValue rather than postValue, so initDates must be called on the main
        // thread.
        this.dates.value = dates
    }

    /**
     * postValue lets this run from the background coroutines. The same wrapper objects are posted
     * each time.
     */
    protected fun postData(dataType: ChannelDataType) {
        when (dataType) {

            ChannelDataType.ONLY_CHANNELS -> {
                channelsData.postValue(channels)
            }

            ChannelDataType.ONLY_FAVORITES -> {
                favoritesData.postValue(favorites)
            }

            ChannelDataType.BOTH -> {
                channelsData.postValue(channels)
                favoritesData.postValue(favorites)
            }
        }
    }

    protected fun setFavorites(efirChannels: List<EfirChannel>) {
        favorites.value = efirChannels.filterTo(ArrayList()) { it.isFavorite }
        favorites.reset()
    }

    protected suspend fun createProgramsSchedule(items: List<EfirChannel>) {
        if (programs.isNotEmpty()) return
        val join = joinIds(items)
        // The range is in seconds, from 05:00 on the first date to 05:00 after the last date, as
        // computed in createDate.
        val startTime = dates.value!!.first().startDayTime
        val endTime = dates.value!!.last().endDayTime
        val result = apiManager.handle(api.tvChannelProgram(join, startTime, endTime))
        if (result.isSuccess) {
            // If the request fails, programs stays empty, so the next call tries again. Any groups
            // already stored in datesByChannel are kept.
            programs = (result.value as? MutableList<EfirChannel.Program>) ?: ArrayList()
        }
        // Each program start in seconds becomes an EfirDate in milliseconds. The first program of
        // a group creates that group's list.
        programs.forEach {
            if (datesByChannel.containsKey(it.ext_group_id)) {
                datesByChannel[it.ext_group_id]!!.add(
                        EfirDate(it.startTs * 1000, false, timeAdapter.formatClock(it.startTs))
                )
            } else if (!datesByChannel.containsKey(it.ext_group_id)) {
                datesByChannel[it.ext_group_id] = ArrayList()
                datesByChannel[it.ext_group_id]!!.add(
                        EfirDate(it.startTs * 1000, false, timeAdapter.formatClock(it.startTs))
                )
            }
        }
    }


    protected fun setChannels(efirChannels: List<EfirChannel>) {
        this.channels.value = efirChannels
        this.channels.reset()
    }

    protected suspend fun initChannelPrograms(items: List<EfirChannel>) {
        for (channel in items) {
            // The requests run one after another, with one request per channel, all bounded by the
            // currently selected date.
            val result = apiManager.handle(api.tvChannelProgram(channel.id.toString(), getDateBoundary(DateOfDay.START), getDateBoundary(DateOfDay.END)))

            if (result.isSuccess) {
                val programs = mutableListOf<EfirChannel.Program>()
                result.value?.let {
                    // All programs are kept when the selected date's name equals this literal. For
                    // any other date, only upcoming or live programs are kept.
                    val filteredProgramms = it.filter { date.name == "вчера" || it.isUpcoming || it.isLive }
                    filteredProgramms.forEach {
                        it.channel = channel
                    }
                    for (program in filteredProgramms) {
                        // Gives each program the start times that createProgramsSchedule collected
                        // for its ext_group_id, when that group exists.
                        datesByChannel[program.ext_group_id]?.let {
                            program.setListOfFeatureDates(it)
                        }
                        programs.add(program)
                    }
                }
                // This runs only on success. A failed request leaves the channel's previous
                // programs in place.
                channel.programs = programs
            }
        }
    }

    protected enum class ChannelDataType {
        ONLY_CHANNELS,
        ONLY_FAVORITES,
        BOTH
    }

    protected enum class DateOfDay {
        START,
        END
    }

    /**
     * Returns the loading flags, so it is true only while a load for the given type is in
     * progress.
     */
    protected fun isLoaded(dataType: ChannelDataType): Boolean {
        return when (dataType) {
            ChannelDataType.ONLY_CHANNELS -> channels.isLoading
            ChannelDataType.ONLY_FAVORITES -> favorites.isLoading
            ChannelDataType.BOTH -> channels.isLoading || favorites.isLoading
        }
    }

    /**
     * withLoading is false only in onFavoriteClicked, which clears favorites without showing a
     * loading state.
     */
    protected fun refreshData(dataType: ChannelDataType, withLoading: Boolean = true) {
        when (dataType) {

            ChannelDataType.ONLY_CHANNELS -> {
                resetChannels()
            }

            ChannelDataType.ONLY_FAVORITES -> {
                resetFavorites(withLoading)
            }

            ChannelDataType.BOTH -> {
                resetChannels()
                resetFavorites(withLoading)
            }
        }
    }

    protected fun storeChannels(dataType: ChannelDataType, efirChannels: List<EfirChannel>) {
        when (dataType) {

            ChannelDataType.ONLY_CHANNELS -> {
                setChannels(efirChannels)
            }

            ChannelDataType.ONLY_FAVORITES -> {
                setFavorites(efirChannels)
            }

            ChannelDataType.BOTH -> {
                setChannels(efirChannels)
                setFavorites(efirChannels)
            }
        }
    }

    protected fun setError(dataType: ChannelDataType, throwable: Throwable = EfirMainException()) {
        when (dataType) {

            ChannelDataType.ONLY_CHANNELS -> {
                channels.error = throwable
            }

            ChannelDataType.ONLY_FAVORITES -> {
                favorites.error = throwable
            }

            ChannelDataType.BOTH -> {
                channels.error = throwable
                favorites.error = throwable
            }
        }
    }

    protected fun resetFavorites(withLoading: Boolean) {
        favorites.clear()

        if (withLoading) {
            favorites.startLoading()
        }

        favoritesData.postValue(favorites)
    }

    /**
     * Needs date to be set by initDates or setDate first. Otherwise the lateinit read throws.
     */
    protected fun getDateBoundary(dateOfDay: DateOfDay): Long {
        return getDayBoundary(date.time, dateOfDay)
    }

    /**
     * Returns epoch seconds. START is 05:00 on sourceTime's day. For END, hour 24 rolls over to
     * 00:00 of the next day, and 5 hours are then added, giving 05:00 of the next day.
     */
    protected fun getDayBoundary(sourceTime: Long, dateOfDay: DateOfDay): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = sourceTime
            set(Calendar.HOUR_OF_DAY, when (dateOfDay) {
                DateOfDay.START -> 5
                DateOfDay.END -> 24
            })
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.MILLISECOND, 0)


            if (dateOfDay === DateOfDay.END) {
                add(Calendar.HOUR_OF_DAY, 5)
            }
        }

        return calendar.timeInMillis / 1000
    }


    fun setDate(newDate: EfirDate) {
        date = newDate
        // Only the channel list is reloaded for the new date. It is skipped if a channel load is
        // already running.
        getChannels(ChannelDataType.ONLY_CHANNELS)
    }

    protected fun createDate(currentTime: Long): EfirDate {
        val startDayTime = getDayBoundary(currentTime, DateOfDay.START)
        val endDayTime = getDayBoundary(currentTime, DateOfDay.END)

        val dateName = timeAdapter.formatRelativeDate(startDayTime * 1000)
        // The date keeps currentTime in milliseconds, while the day bounds are stored in seconds.
        val date = EfirDate(currentTime, false, dateName)
        date.startDayTime = startDayTime
        date.endDayTime = endDayTime

        return date
    }


    fun onFavoriteClicked(efirChannel: EfirChannel) {
        CoroutineScope(Dispatchers.Default).launch {
            // Favorites are cleared and posted without a loading flag, and then repopulated by the
            // optimistic update below.
            refreshData(ChannelDataType.ONLY_FAVORITES, false)

            // The toggle is applied to a copy, so efirChannel keeps its old state. The queued
            // retry relies on this when it toggles from the same starting state.
            val copy = efirChannel.copy()
            copy.isFavorite = !copy.isFavorite
            val dataFilter = BooleanRateRequest()
            dataFilter.addChannel(copy)


            val oldChannels = channels.value
            val updatedChannels = ArrayList<EfirChannel>().apply {
                channels.value?.let { addAll(it) }

                // If the channel is not in the current list, nothing is stored or posted locally,
                // but the request below is still sent.
                val index = indexOf(efirChannel)

                if (index != -1) {
                    removeAt(index)
                    add(index, copy)

                    if (size > 1) {
                        // false sorts before true, so favorites come first. sortWith is stable, so
                        // channels keep their order within each group. Example: [A, B*, C] becomes
                        // [B*, A, C].
                        sortWith(Comparator { t1, t2 -> (!t1.isFavorite).compareTo(!t2.isFavorite) })
                    }

                    storeChannels(ChannelDataType.BOTH, this)
                    postData(ChannelDataType.BOTH)
                }

            }

            // The request adds the channel to favorites when the copy is now a favorite, and
            // deletes it otherwise.
            val func = if (copy.isFavorite) api.favoriteAdd(dataFilter) else api.favoriteDelete(dataFilter)
            val result = apiManager.handle(func)

            if (result.isSuccess) {
                return@launch
            }


            synchronized(pendingRunnables) {
                pendingRunnables.add(Runnable { onFavoriteClicked(efirChannel) })
            }
            // Only the favorites error is set and posted. The channel list shows the optimistic
            // state until the rollback below.
            setError(ChannelDataType.ONLY_FAVORITES)
            postData(ChannelDataType.ONLY_FAVORITES)
            delay(500)

            // oldChannels was captured before the optimistic update, so storing it brings back
            // both the list and the favorites derived from it.
            oldChannels?.let {
                storeChannels(ChannelDataType.BOTH, it)
                postData(ChannelDataType.BOTH)
            }
        }
    }

    /**
     * The wrappers are cleared but not posted, so observers keep the last value they received.
     */
    fun clearChannels() {
        channels.clear()
        favorites.clear()
    }

    fun refresh() {
        getChannels(ChannelDataType.BOTH)
    }

    /**
     * The queued runnables are taken off the queue and then run. A retry that fails again queues a new runnable.
     */
    fun runPendingActions() {
        val runnables = synchronized(pendingRunnables) {
            ArrayList(pendingRunnables).also { pendingRunnables.clear() }
        }
        // The runnables run outside the lock, so a retry that fails again can add to the queue.
        // Each runnable starts its own coroutine and returns before its request finishes.
        var iterator = runnables.iterator()
        while (iterator.hasNext()) {
            val runnable = iterator.next()
            runnable.run()
        }
    }

    /**
     * Unlike resetFavorites, this always sets the loading state.
     */
    protected fun resetChannels() {
        channels.clear()
        channels.startLoading()
        channelsData.postValue(channels)
    }
}
