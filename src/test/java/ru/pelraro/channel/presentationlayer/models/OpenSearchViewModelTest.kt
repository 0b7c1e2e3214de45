/*
 * Runs OpenSearchViewModel in a Koin graph made of the account and search modules, the app's
 * definitions and a PlaylistMerger over an empty Playlist. It runs against a stub server restarted
 * before each test. resultsMediator is observed forever so its sources stay active, and settled()
 * waits until it holds a value that is no longer loading. One test searches, resets to the history
 * and removes the query. The other requests suggestions and then an empty query, checking the
 * state and the SearchData type.
 */
package ru.pelraro.channel.presentationlayer.models

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.channel.businesslayer.helpers.PlaylistMerger
import ru.pelraro.channel.features.search.searchModule
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.objects.search.SearchData
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.presentationlayer.models.OpenSearchViewModel.States
import ru.pelraro.channel.testing.runUntil
import stubs.server.StubServer

/**
 * The search screen's view model with the app's search module, against the stub's catalogue. The
 * other definitions are made as the app's modules make them until those join the build.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OpenSearchViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var model: OpenSearchViewModel

    @Before
    fun start() {
        // a fresh server: one that an earlier test in this sandbox left may no longer listen
        StubServer.stop()
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, searchModule, appDefinitions(app), module {
                single { PlaylistMerger(Playlist()) }
            })
        }
        model = KoinContextHandler.get().get()
        model.resultsMediator.observeForever { }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    /**
     * Keeps waiting while the mediator holds no value or a value still loading.
     */
    private fun settled() = runUntil { model.resultsMediator.value?.isLoading == false }

    @Test
    fun resultsListMatchingTitlesAndTheQueryHeadsTheHistory() {
        model.search("усадьб")
        assertTrue(settled())
        assertEquals(States.RESULT, model.state.value)
        val videos = model.resultsMediator.value!!.value!!.videos
        // The stub's catalogue holds three titles containing the query, ignoring case.
        assertEquals(3, videos.size)
        assertTrue(videos.all { it.getCachedTitle().contains("усадьб", ignoreCase = true) })

        model.reset()
        // the mediator may still hold the results until the history source delivers
        assertTrue(runUntil(20_000) { model.resultsMediator.value?.value?.history?.firstOrNull()?.value == "усадьб" })
        assertTrue(settled())
        assertEquals(States.INITIAL, model.state.value)
        val history = model.resultsMediator.value!!.value!!.history

        // Removes the history's first entry, the query just searched. The reset after it reloads
        // the history without that query.
        model.removeQuery(history.first())
        model.reset()
        assertTrue(settled())
        assertTrue(model.resultsMediator.value!!.value!!.history.none { it.value == "усадьб" })
    }

    @Test
    fun typingShowsTheStubsSuggestionsAndAnEmptyQueryNoResultsNorError() {
        model.requestSuggestions("Тайны")
        assertTrue(settled())
        assertEquals(States.SUGGEST, model.state.value)
        val queries = model.resultsMediator.value!!.value!!.queries
        assertTrue(queries.isNotEmpty())
        assertTrue(queries.all { it.value.startsWith("Тайны усадьбы") })

        model.reset()
        assertTrue(settled())
        // An empty query fetches nothing: the state is INITIAL at once, without waiting, and the
        // data is the history with no error.
        model.requestSuggestions("")
        assertEquals(States.INITIAL, model.state.value)
        assertEquals(SearchData.Types.history, model.resultsMediator.value!!.value!!.type)
        assertNull(model.resultsMediator.value!!.error)
    }
}
