/*
 * Runs Robolectric tests of live TV and the schedule against StubServer, with a Koin graph rebuilt
 * for each test. start() brings up the stub server and the app services first. It then starts Koin
 * with the account, advertise, schedule and app definitions, plus one module that builds the audio
 * manager, player handler, ad handler and single MediaManager, EfirProvider and EfirManager. Tests
 * take objects from Koin, wait on their LiveData with await until a condition holds, and check the
 * values. stop() releases the MediaManager's player before Koin and the server go down.
 */
package ru.pelraro.channel.businesslayer

import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.LiveData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.managers.EfirManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.providers.EfirProvider
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.features.schedule.getScheduleModule
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.features.schedule.presentationlayer.models.ScheduleViewModel
import ru.pelraro.channel.presentationlayer.inflaters.DefaultCategoryRegistry
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * Live TV through EfirManager, as the guide's view model drives it, with the definitions Index.kt
 * makes (MediaManager, EfirProvider, EfirManager) made here until Index.kt joins the build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EfirTest.App::class)
class EfirTest {
    /** Android's plain Application, serving what the app's SystemServiceLocator serves. */
    class App : android.app.Application() {
        /**
         * Each request for one of the two custom names builds a new TimeAdapter or
         * DefaultCategoryRegistry on this application. Every other name falls through to Android's
         * own lookup, which is how the audio manager factory below still gets an AudioManager.
         */
        override fun getSystemService(name: String): Any? = when (name) {
            "SYSTEM_SERVICE.TIME_ADAPTER" -> TimeAdapter(this)
            "SYSTEM_SERVICE.CATEGORY_REGISTRY" -> DefaultCategoryRegistry(this)
            else -> super.getSystemService(name)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current Koin context; it is only valid between startKoin in
     * start() and stopKoin in stop().
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            // The factories give a new object on every get(), while the three singles mean every
            // get() returns the same manager or provider. That lets the test and the schedule view
            // model work on one MediaManager.
            modules(accountModule, advertiseModule, getScheduleModule(), appDefinitions(app), module {
                factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
                factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
                factory { VideoAdvertiseHandler(get(), get()) }
                single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
                single { EfirProvider(get(), get(), get()) }
                single { EfirManager() }
            })
        }
    }

    @After
    fun stop() {
        // The player is released while Koin still runs, since the MediaManager is fetched from it;
        // if a test never asked for MediaManager, this get() creates the single just to release
        // it.
        koin.get<MediaManager>().player.player.release()
        stopKoin()
        StubServer.stop()
    }

    /**
     * The empty forever-observer makes the LiveData active so its source emits. runUntil then
     * polls until the condition holds on a non-null value; a null value gives null, not true, and
     * keeps waiting. On timeout the message shows the last value, and the returned value is the
     * one the condition passed.
     */
    private fun <T> await(what: String, data: LiveData<T>, condition: (T) -> Boolean): T {
        data.observeForever { }
        assertTrue("timed out waiting for $what: ${data.value}", runUntil { data.value?.let(condition) == true })
        return data.value!!
    }

    @Test
    fun liveTvListsChannelsWithTodaysProgrammesAndAFavouriteToggles() {
        val efir = koin.get<EfirManager>()
        efir.resetProvider()
        // getChannels() wraps its list in an object whose value stays null until loaded, so the
        // wait is on that inner value, then unwrapped.
        val channels = await("the tv channels", efir.getChannels()) { it.value != null }.value!!
        assertEquals(listOf("смотри mail", "Первый научный", "Кинопоказ"), channels.map { it.name })
        // single() throws unless exactly one date is marked selected.
        val today = efir.getDates().value!!.single { it.isSelected }
        assertTrue(today.isToday)
        // Wall time in seconds, the unit the programme start and stop times and endDayTime are
        // compared in below.
        val now = System.currentTimeMillis() / 1000
        // The first channel is skipped; only the others must have programmes.
        for (channel in channels.drop(1)) {
            assertTrue(channel.programs.isNotEmpty())
            // Every programme ends after now and starts before the selected day ends, so each list
            // holds only what is left of today.
            assertTrue(channel.programs.all { it.stopTs > now && it.startTs < today.endDayTime })
        }

        val science = channels[1]
        assertFalse(science.isFavorite)
        efir.saveChannel(science)
        // The loader's list gains the saved channel asynchronously, so the test waits for its id
        // to appear rather than reading at once.
        val favourites = await("the favourite", efir.getChannelsLoader()) { f -> f.value.orEmpty().any { it.id == science.id } }
        assertEquals(listOf("смотри mail", "Первый научный"), favourites.value!!.map { it.name })
        // Polls the server's own channel list until it reports the channel as favourite, so the
        // change reached the server and not only local state.
        assertTrue(runUntil { koin.get<IChannelApi>().tvChannels().execute().body()!!.getBody()!!.first { it.id == science.id }.isFavorite })
    }

    @Test
    fun theScheduleFollowsThePlaylistFromItsCurrentItem() {
        val schedule = koin.get<ScheduleViewModel>()
        val media = koin.get<MediaManager>()
        // The channel is fetched from the API by name; first() throws if no channel has it.
        media.startChannel(koin.get<IChannelApi>().channels(10, 0, null).execute().body()!!.getBody()!!.first { it.name == "Наука" })
        val items = await("the schedule", schedule.getItems()) { it.isNotEmpty() }
        // The cast fails the test if the schedule's first row is not a video item.
        val lead = items[0] as ScheduleVideoItem
        assertTrue(lead.isLead)
        // the schedule comes after the playing item, from the time that item ends
        assertEquals(media.playlist.items()[1], lead.video)
        // Two digits, a colon and two digits, e.g. "09:05"; the !! fails the test if no time was
        // set.
        assertTrue(lead.displayTime!!.matches(Regex("\\d\\d:\\d\\d")))
    }
}
