package ru.pelraro.channel.presentationlayer.fragments

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.features.search.SearchViewIds
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.objects.CellLarge
import ru.pelraro.channel.objects.search.Query
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.SearchAdapter
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.StubServer

/** The search screen from the start, opened by the search link as the splash routes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchScreenTest {

    @After
    fun stop() = stopMain()

    /**
     * Advances the main looper by 50 ms so that pending posts run before a screenshot or a click.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    @Test
    fun typingSuggestsAndSearchingListsTheMatchesAndTheQueryHeadsTheHistory() {
        StubServer.start()
        val koin = KoinContextHandler.get()
        // Set before launchMain, so the state is in place when the splash runs.
        koin.get<LoginProvider>().markFirstLaunchDone()
        val controller = launchMain(Uri.parse("channel://screen/search"))
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment
        // Waits for a resumed SearchFragment among the host's children; its view is read only
        // after that.
        awaitMain("the search screen") { host.childFragmentManager.fragments.any { it is SearchFragment && it.isResumed } }
        val view = host.childFragmentManager.fragments.filterIsInstance<SearchFragment>().first().requireView()
        val query = view.findViewById<EditText>(SearchViewIds.query)!!
        val recycler = view.findViewById<RecyclerView>(SearchViewIds.recycler)!!
        val adapter = recycler.adapter as SearchAdapter
        val message = view.findViewById<View>(SearchViewIds.stub)!!.findViewById<TextView>(R.id.message)!!
        fun queries() = adapter.currentList.filterIsInstance<Query>().map { it.value }
        fun results() = adapter.currentList.filterIsInstance<CellLarge<PlaylistItem>>().map { it.data }

        // the empty query: no results, no error
        awaitMain("the empty screen") { !adapter.isLoading && (adapter.itemCount > 0 || message.isShown) }
        assertEquals(emptyList<PlaylistItem>(), results())
        assertNotEquals(view.context.getString(R.string.text_search_error), message.text.toString())

        // suggestions from the stub once typing pauses for 600 ms
        query.setText("Тайны")
        // 500 ms stays under the 600 ms pause, so no suggestion for the typed text may show yet.
        // The further 150 ms passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(queries().none { it.startsWith("Тайны") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        awaitMain("the suggestions") { queries().isNotEmpty() && queries().all { it.startsWith("Тайны усадьбы") } }

        query.setText("усадьб")
        // IME_ACTION_SEARCH submits the query as the keyboard's search key does. The stub holds
        // three titles containing it, ignoring case.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitMain("the results") { results().isNotEmpty() }
        assertEquals(3, results().size)
        assertTrue(results().all { it.getCachedTitle().contains("усадьб", ignoreCase = true) })

        // cleared, the screen lists the history, the query first
        view.findViewById<View>(SearchViewIds.clear)!!.performClick()
        // After clearing, no results remain and the last searched query heads the history.
        awaitMain("the history") { queries().firstOrNull() == "усадьб" && results().isEmpty() }
        frames()
        val root = controller.get().window.decorView
        screenshot(root, "search")

        // the history's query searches again; a result picked plays on home
        frames()
        // Clicks the first Query row, the history entry, which runs the same search again and
        // gives the same three results.
        recycler.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it is Query })!!.itemView.performClick()
        awaitMain("the results again") { results().size == 3 }
        frames()
        val picked = results()[1]
        // The index of the first CellLarge row plus one is the second result, the same item as
        // results()[1]. Picking it should navigate home and make MediaManager's current item carry
        // its contentId.
        recycler.findViewHolderForAdapterPosition(adapter.currentList.indexOfFirst { it is CellLarge<*> } + 1)!!.itemView.performClick()
        awaitMain("home") { host.navController.currentDestination?.id == R.id.home }
        assertEquals(picked.contentId, koin.get<MediaManager>().currentItemData.value?.contentId)
    }
}
