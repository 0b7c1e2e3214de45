/*
 * Starts Koin with the app's account module, its shared definitions and the providers and managers
 * defined inline, with the stub server running, then checks the content they load. The tests cover
 * the home feed and its series-only form, channel paging and a retried page, series episodes,
 * stored categories, search with suggestions and history, favourites and sports banners. Each test
 * runs on a fresh container, started in start and stopped in stop, and awaitValue waits on a
 * source until its value meets the condition.
 */
package ru.pelraro.channel.businesslayer

import ru.pelraro.channel.testing.awaitValue
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.channel.businesslayer.helpers.PlaylistMerger
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.FavouriteManager
import ru.pelraro.channel.businesslayer.managers.SearchHistoryManager
import ru.pelraro.channel.businesslayer.managers.SearchManager
import ru.pelraro.channel.businesslayer.managers.search.QueryRepository
import ru.pelraro.channel.businesslayer.providers.CategoryProvider
import ru.pelraro.channel.businesslayer.providers.ChannelBannerProvider
import ru.pelraro.channel.businesslayer.providers.ChannelItemProvider
import ru.pelraro.channel.businesslayer.providers.DiscoveryProvider
import ru.pelraro.channel.businesslayer.providers.SearchAvailability
import ru.pelraro.channel.businesslayer.providers.SerialItemProvider
import ru.pelraro.channel.businesslayer.providers.SeriesListProvider
import ru.pelraro.channel.businesslayer.providers.SeriesProvider
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.modules.dataStore
import ru.pelraro.channel.objects.EfirSelection
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import stubs.server.StubServer

/**
 * The content behind the screens, loaded from the stub through the app's providers and managers.
 * The definitions come from the app's modules (Index.kt, features/channel and search), made here
 * as those modules make them until they join the build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ContentTest.App::class)
class ContentTest {
    /** Android's plain Application, serving the TimeAdapter as the app's SystemServiceLocator does. */
    class App : android.app.Application() {
        /**
         * Each lookup of that name returns a new TimeAdapter; any other name goes to the
         * platform's lookup.
         */
        override fun getSystemService(name: String): Any? =
            if (name == "SYSTEM_SERVICE.TIME_ADAPTER") TimeAdapter(this) else super.getSystemService(name)
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started as the test instance is made, before start; stop shuts it down after each test.
     */
    private val server = StubServer.start()
    /**
     * A getter, so each use reads the container that start created for the current test.
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            // single keeps one instance per container and factory makes a new one on each get; the
            // two with parameters take their SeasonInfo or Channel from parametersOf.
            modules(accountModule, appDefinitions(app), module {
                single { PlaylistMerger(Playlist()) }
                single { FavouriteManager(get<IChannelApi>()) }
                single { SeriesListProvider(get(), get()) }
                factory { DiscoveryProvider(get(), get(), get(), get()) }
                factory { (info: SeasonInfo) -> SerialItemProvider(get(), get(), info, get()) }
                factory { SeriesProvider(get(), get(), get()) }
                factory { (channel: Channel) -> ChannelItemProvider(get(), get(), channel, get()) }
                single { ChannelBannerProvider(createOkHttpBuilder(), createGson(), get()) }
                // The categories are stored under /categories, which lets the second getCategories
                // call answer without the server.
                factory { CategoryProvider(get(), get(), dataStore(get(), "/categories")) }
                single { SearchManager(get()) }
                factory { SearchAvailability(createPreferences(get(), "SearchProvider")) }
                factory<QueryRepository> { SearchHistoryManager(createPreferences(get(), "SearchRepository")) }
            })
        }
    }

    @After
    fun stop() {
        // stopKoin drops the container so the next test's startKoin does not find one already
        // running.
        stopKoin()
        StubServer.stop()
    }

    /**
     * Fetches the channel with this id through the container's API and takes the first item of the
     * response body.
     */
    private fun channel(id: Long): Channel =
        koin.get<IChannelApi>().channels(id.toString(), null).execute().body()!!.getBody()!!.first()

    @Test
    fun homeFeedHoldsLiveChannelsChannelsAndSelectionsAndASeriesOnlyProfileTheSeries() {
        val feed = awaitValue("the feed", koin.get<DiscoveryProvider>().pagedData) { it.size > 0 }
        assertTrue(feed[0] is EfirSelection)
        assertEquals(2, (feed[0] as EfirSelection).efirChannels.size)
        assertEquals(listOf("Наука", "Кино", "Детский"), feed.filterIsInstance<Channel>().map { it.name })
        // a selection keeps its videos and loses the series it also lists
        val selections = feed.filterIsInstance<Selections.Item>()
        assertEquals(listOf(2, 3), selections.map { it.content.size })

        // The profile is set on the shared ClientContext; DiscoveryProvider is a factory, so the
        // next get builds one that reads the series-only profile.
        koin.get<ClientContext>().profile = Profile.create("", "master", -1L).apply { isSeriesOnly = true }
        val series = awaitValue("the series feed", koin.get<DiscoveryProvider>().pagedData) { it.size > 0 }
        assertEquals(listOf("Тайны усадьбы"), series.map { (it as SeasonInfo).name })
    }

    @Test
    fun channelVideosPagePastTheFirstPage() {
        val provider = koin.get<ChannelItemProvider> { org.koin.core.parameter.parametersOf(channel(11)) }
        // loadAround(9) touches the last of the 10 items loaded, which asks for the next page: 10
        // + 10 = 20.
        awaitValue("the first page", provider.pagedData) { it.size == 10 }.loadAround(9)
        val all = awaitValue("the second page", provider.pagedData) { it.size == 20 }
        // 20 distinct content ids means the second page repeats none of the first.
        assertEquals(20, all.map { (it as Channel.Item).video.contentId }.toSet().size)
        // each video starts where the one before it ended
        val items = all.map { it as Channel.Item }
        assertEquals(items[0].video.metadata.duration, items[1].startOffsetRelative)
    }

    @Test
    fun aChannelPageThatFailedIsRetriedOnRefresh() {
        val provider = koin.get<ChannelItemProvider> { org.koin.core.parameter.parametersOf(channel(11)) }
        val first = awaitValue("the first page", provider.pagedData) { it.size == 10 }
        // With the stub down, the second page's request fails; the 1 s real-time sleep lets it
        // fail before the stub is back.
        StubServer.stop()
        first.loadAround(9)
        Thread.sleep(1000)
        StubServer.start()
        // the page failed while the server was away: nothing loads it again until the retry
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, provider.pagedData.value!!.size)
        // (the restarted stub serves the channel from its start again)
        awaitValue("the retried page", provider.pagedData) { provider.refresh(); it.size > 10 }
    }

    @Test
    fun seriesEpisodesLoadSeasonBySeason() {
        // Series 900 on the stub has seasons 1 and 2.
        val info = awaitValue("the series", koin.get<SeriesProvider>().info(900)) { it.value != null }.value!!
        assertEquals(listOf(1, 2), info.seasons!!.map { it.number })
        // The SerialItemProvider takes the series info as its parameter, and its first page holds
        // three episodes, 201 to 203.
        val episodes = awaitValue("the episodes", koin.get<SerialItemProvider> { org.koin.core.parameter.parametersOf(info) }.pagedData) { it.size == 3 }
        assertEquals(listOf(201L, 202L, 203L), episodes.map { (it as PlaylistItem).contentId })
    }

    @Test
    fun categoriesAreAskedOnceWhileTheirStoredListLasts() {
        val provider = koin.get<CategoryProvider>()
        // runBlocking calls the suspending getCategories from the test thread.
        val first = kotlinx.coroutines.runBlocking { provider.getCategories() }
        // the second answer is the list stored in the files directory
        assertEquals(first.map { it.name }, kotlinx.coroutines.runBlocking { provider.getCategories() }.map { it.name })
        // The stub's request log shows the category list was fetched once for the two calls.
        assertEquals(1, server.log.count { it == "GET /api/v1/filter/category/list" })
    }

    @Test
    fun searchFindsSuggestsAndKeepsTheLastQueriesNewestFirst() {
        val search = koin.get<SearchManager>()
        // A partial word, усадьб, finds three videos.
        val found = awaitValue("the results", search.searchList("усадьб")) { !it.isLoading }
        assertEquals(3, found.value!!.videos.size)
        val suggest = awaitValue("the suggestions", search.suggestList("Тайны")) { !it.isLoading }
        assertTrue(suggest.value!!.queries.map { it.value }.all { it.startsWith("Тайны усадьбы") })
        assertEquals(3, suggest.value!!.queries.size)

        // реки is saved twice, and the second save moves it to the front instead of keeping two
        // entries, giving реки, байкал, тайга.
        for (text in listOf("реки", "тайга", "байкал", "реки")) search.saveQuery(search.buildQuery(text))
        // The limit of 2 keeps the two newest.
        assertEquals(listOf("реки", "байкал"), search.getRecentQueries(2).map { it.value })
        val history = awaitValue("the history", search.historyList(3)) { !it.isLoading }
        assertEquals(listOf("реки", "байкал", "тайга"), history.value!!.history.map { it.value })
    }

    @Test
    fun favouritesListWhatWasBookmarked() {
        val api = koin.get<IChannelApi>()
        val video = api.videoList("103").execute().body()!!.getBody()!!.first()
        // Bookmarking video 103 through AccountManager is what makes it appear in
        // FavouriteManager's list.
        awaitValue("the bookmark", koin.get<AccountManager>().bookmark(video, true)) { !it.isLoading && it.value != null }
        val favourites = awaitValue("the favourites", koin.get<FavouriteManager>().getFavourites()) { !it.isLoading && it.value!!.isNotEmpty() }
        assertEquals(listOf(103L), favourites.value!!.map { it.contentId })
    }

    @Test
    fun sportsBannersOfAChannelComeFromTheBannerHost() {
        // Banners for channel 11 are fetched with the provider's own OkHttp client and Gson.
        val banners = awaitValue("the banners", koin.get<ChannelBannerProvider>().getBannerList(channel(11))) { it.isNotEmpty() }
        assertEquals(listOf("b1"), banners.map { it.id })
        assertTrue(banners[0].isLive)
    }
}
