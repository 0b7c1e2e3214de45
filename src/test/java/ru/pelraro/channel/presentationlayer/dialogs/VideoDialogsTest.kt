/*
 * Robolectric tests that open the home screen's video dialogs under a navigation host: the actions
 * menu, the description and the discommend countdown. start() brings up the stub server, the app's
 * services and Koin. It then fetches the single video of the stub's list "101", which every test
 * passes in as the dialog argument, and stop() ends Koin and the server. show() adds a dialog and
 * drains the main looper, and rows() and find() read its views. Host keeps each callback in its
 * fields so the assertions can compare what came back with the item passed in.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import ru.pelraro.channel.testing.hostScreen
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.objects.Person
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.models.DiscommendVideoViewModel
import ru.pelraro.channel.presentationlayer.widgets.SimpleMenuItemWidget
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget
import ru.pelraro.channel.presentationlayer.widgets.rate.RateWidget.RateState
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.runUntil
import ru.pelraro.channel.testing.startAppServices
import stubs.server.StubServer

/**
 * The video dialogs of the home screen hosted as the video fragment hosts them: children of the
 * navigation host beside the screen that listens to them, with the arguments the screen puts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoDialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var navHost: Fragment
    private lateinit var host: Host
    private lateinit var item: PlaylistItem

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, appDefinitions(app), module {
                viewModel { DiscommendVideoViewModel() }
            })
        }
        // Must follow startKoin, since the API comes from the global Koin context; execute() calls
        // the stub at once, and single() fails unless the list holds exactly one item.
        item = KoinContextHandler.get().get<IChannelApi>().videoList("101").execute().body()!!.getBody()!!.single()
        host = Host()
        navHost = hostScreen(host, "home")
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    @Test
    fun actionsMenuOffersTheItemsActionsAndReportsThemForTheItem() {
        val dialog = show(VideoActionsContextDialog(), bundleOf("arg_playlist_item" to item, "arg_menu" to R.menu.menu_video))
        // The list includes hidden rows; the assertion below keeps only the visible ones, in
        // container order.
        val rows = rows(dialog)
        // not bookmarked yet: "add" shows, "remove" does not
        assertEquals(listOf(R.string.caption_menu_video_add_favorite, R.string.caption_menu_video_share,
            R.string.caption_menu_video_info, R.string.caption_menu_video_report_problem).map { app.getString(it) },
            rows.filter { it.visibility == View.VISIBLE }.map { it.title.text.toString() })

        rows.first { it.title.text == app.getString(R.string.caption_menu_video_add_favorite) }.performClick()
        // last() is the call just made; the pair shows both which action fired and that it carried
        // this item's contentId.
        assertEquals("favourite" to item.contentId, host.actions.last())
        rows.first { it.title.text == app.getString(R.string.caption_menu_video_report_problem) }.performClick()
        assertEquals("problem" to item.contentId, host.actions.last())

        // The rate widget must be the container's first child, or the cast fails; rows() leaves it
        // out because it is not a SimpleMenuItemWidget.
        val rate = find<ViewGroup>(dialog, R.id.container).getChildAt(0) as RateWidget
        rate.findViewById<View>(R.id.rating_like)!!.performClick()
        assertEquals(RateState.LIKE, host.rate)
    }

    @Test
    fun descriptionShowsTheItemsTitleAndText() {
        val dialog = show(DescriptionDialog(), bundleOf(DescriptionDialog.ARG_DATA to item))
        assertEquals(item.getCachedTitle(), find<TextView>(dialog, R.id.title).text.toString())
        assertEquals(item.content.description, find<TextView>(dialog, R.id.description).text.toString())
        // Guards the check above, which an empty description would pass against an empty view.
        assertTrue(item.content.description.isNotEmpty())
    }

    @Test
    fun discommendAnswersAfterItsCountdownAndNotWhenCancelled() {
        val cancelled = show(DiscommendVideoDialog(), bundleOf(OpenDiscommendVideoDialog.ARG_DATA to item))
        // The negative button closes the dialog before its countdown has ended.
        find<View>(cancelled, R.id.negative_button).performClick()
        idle()
        assertFalse(cancelled.isAdded)
        // the countdown runs on a clock: its 5 s pass with no answer
        assertFalse(runUntil(6_500) { host.discommended != null })

        val dialog = show(DiscommendVideoDialog(), bundleOf(OpenDiscommendVideoDialog.ARG_DATA to item))
        assertNull(host.discommended)
        // runUntil runs the clock until the condition holds or the time is up, and reports which;
        // 10 s leaves room past the 5 s countdown.
        assertTrue(runUntil(10_000) { host.discommended != null })
        assertEquals(item.contentId, host.discommended?.contentId)
        // Having answered, the dialog has removed itself.
        assertFalse(dialog.isAdded)
    }

    private fun rows(dialog: DialogFragment): List<SimpleMenuItemWidget> {
        val container = find<ViewGroup>(dialog, R.id.container)
        // Only SimpleMenuItemWidget children count, so other views in the container are skipped.
        return (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<SimpleMenuItemWidget>()
    }

    private fun <D : DialogFragment> show(dialog: D, args: Bundle?): D {
        dialog.arguments = args
        navHost.childFragmentManager.beginTransaction().add(dialog, null).commitNow()
        idle()
        return dialog
    }

    private fun <V : View> find(dialog: DialogFragment, id: Int): V = dialog.requireView().findViewById<V>(id)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Stands where the video fragment stands: it hears the dialogs. */
    class Host : Fragment(), DismissListenerRegistry, VideoActionsContextDialog.VideoActionsContextListener,
        DescriptionDialog.IListener, OpenDiscommendVideoDialog.IListener {
        // One (name, contentId) pair per action callback, in call order; rate and discommended
        // keep only the latest value.
        val actions = mutableListOf<Pair<String, Long>>()
        var rate: RateState? = null
        var discommended: PlaylistItem? = null

        override fun onFavoriteToggled(item: PlaylistItem, dialog: DismissibleDialog) { actions += "favourite" to item.contentId }
        override fun onRateChanged(item: PlaylistItem, rateState: RateState, dialog: DismissibleDialog) { rate = rateState }
        override fun onInfoRequested(item: PlaylistItem, dialog: DismissibleDialog) { actions += "info" to item.contentId }
        override fun onShareRequested(item: PlaylistItem, dialog: DismissibleDialog) { actions += "share" to item.contentId }
        override fun onReportProblem(item: PlaylistItem, dialog: DismissibleDialog) { actions += "problem" to item.contentId }
        override fun onPersonSelected(person: Person) {}
        override fun onExternalLinkSelected(externalLink: PlaylistItem.ExternalLink) {}
        // The callback's item may be null; the test expects the same item it passed in.
        override fun onDiscommendResult(dialog: DismissibleDialog, playlistItem: PlaylistItem?) { discommended = playlistItem }
        override fun addDismissListener(listener: DismissibleDialog) {}
        override fun removeDismissListener(listener: DismissibleDialog) {}
    }
}
