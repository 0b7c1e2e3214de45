/*
 * Checks the channel API client end to end against the in-process stub server under Robolectric.
 * setUp starts the stub and builds a client context from one preferences store, which it shares
 * with a stored profile provider. It then builds an API object from fresh Gson and OkHttp
 * builders, and tearDown stops the stub after each test. Every call runs synchronously through
 * execute(), and the test unwraps first the HTTP body and then its getBody payload, so a missing
 * body fails with a null-pointer error rather than an assertion.
 */
package ru.pelraro.channel.datalayer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.StoredProfileProvider
import ru.pelraro.channel.datalayer.exceptions.ApiException
import ru.pelraro.channel.datalayer.exceptions.AuthorizationException
import ru.pelraro.channel.modules.createChannelApi
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.objects.BooleanRateRequest
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source
import ru.pelraro.channel.objects.video.PlaylistItem
import stubs.server.StubServer

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelApiTest {
    /**
     * Built in setUp and only handed on to createChannelApi; being lateinit, reading it before
     * setUp throws.
     */
    private lateinit var clientContext: ClientContext
    private lateinit var api: IChannelApi

    @Before
    fun setUp() {
        // Started before the client is built and stopped in tearDown, so each test talks to a
        // running stub.
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's providers (XRay's, which ApiStatusTracker reports to) at
        // process start; Robolectric on first use.
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        // The same "CONTEXT" preferences go both to the client context and to the profile
        // provider, so both read one store.
        val preferences = createPreferences(app, "CONTEXT")
        // The host comes from the app's string resource; the AuthInfo fields are literal values.
        val source = Source("production", app.getString(R.string.channel_host),
            AuthInfo("client", "redirect", "url", "scope", "basic", "ok", "key", 1))
        clientContext = createClientContext(app, preferences, StoredProfileProvider(preferences), source, false)
        api = createChannelApi(createGson(), createOkHttpBuilder(), clientContext, "channel/0.26.00")
    }

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun readsChannelsEditorChoiceAndVideos() {
        // The test expects exactly these three channel names, in this order.
        val channels = api.channels(10, 0, null).execute().body()!!.getBody()!!
        assertEquals(listOf("Наука", "Кино", "Детский"), channels.map { it.name })

        val selections = api.editorchoice(null, false).execute().body()!!.getBody()!!
        assertEquals(2, selections.total)
        assertEquals(3, selections.items[0].content.size)

        // The ids go as one comma-joined string, and the titles are checked in the order the ids
        // were given.
        val videos = api.videoList("101,202").execute().body()!!.getBody()!!
        assertEquals(listOf("Морская экспедиция", "Тайны усадьбы, серия 2"), videos.map { it.content.title })
        // 3_120_000 ms is 52 minutes for the first video.
        assertEquals(3_120_000L, videos[0].metadata.durationInMillis)
        assertTrue(videos[1].isEpisode)
        assertFalse(videos[0].posterOrPreview!!.isEmpty)
    }

    @Test
    fun favouriteIsListedAfterAddAndGoneAfterDelete() {
        // The video is fetched through videoList, so the favourite requests carry a full
        // PlaylistItem.
        val video = video(103)
        // The add call's response isn't checked; the listing that follows is the check.
        api.favoriteAdd(BooleanRateRequest().apply { addVideo(video) }).execute()
        val listed = api.favorites(20, 0).execute().body()!!.getBody()!!.items
        // Only 103 is listed, so the favourites hold nothing else when this test starts.
        assertEquals(listOf(103L), listed.map { it.contentId })
        assertTrue(listed[0].metadata.isFavorite)

        api.favoriteDelete(BooleanRateRequest().apply { addVideo(video) }).execute()
        // A fresh request holding the same item removes it, leaving the list empty.
        assertTrue(api.favorites(20, 0).execute().body()!!.getBody()!!.items.isEmpty())
    }

    @Test
    fun searchFindsTitles() {
        val result = api.search(10, 0, "усадьб").execute().body()!!.getBody()!!
        assertEquals(3, result.videos!!.size)
    }

    @Test
    fun errorStatusesComeBackAsTheCodesExceptions() {
        // fail throws an AssertionError, which neither catch clause takes, so a call that succeeds
        // fails the test; the error status must come out as an exception from execute() itself.
        try {
            api.search(10, 0, " ").execute()
            fail("a blank query is refused")
        } catch (e: ApiException) {
            assertFalse(e is AuthorizationException)
        }
        try {
            api.whois().execute()
            fail("whois needs a token that the server issued")
        } catch (e: AuthorizationException) {
        }
    }

    /**
     * Takes the first item videoList returns for one id; an id that yields no items fails with an
     * index error.
     */
    private fun video(id: Long): PlaylistItem = api.videoList("$id").execute().body()!!.getBody()!![0]
}
