package ru.pelraro.channel.features.feedback

import ru.pelraro.channel.testing.hostScreen
import ru.pelraro.channel.testing.awaitMain
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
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
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.advertise.index as advertiseModule
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemConfirmDialog
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemsListDialog
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createOkHttpBuilder
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.dialogs.DismissListenerRegistry
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import stubs.server.FeedbackApi
import stubs.server.StubServer

/**
 * Reporting a problem from a video: the video's problem list, the pick, the confirmation and the
 * report at the stub, with the dialogs hosted as AbstractVideoFragment hosts them (beside the
 * video screen that hears them) and the video playing through MediaManager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProblemDialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val feedback = StubServer.start().api<FeedbackApi>()
    private lateinit var navHost: Fragment
    private lateinit var video: VideoScreen

    class VideoScreen : Fragment(), DismissListenerRegistry, ProblemsListDialog.ProblemSelectionListener, ProblemConfirmDialog.IListener {
        override fun addDismissListener(dialog: DismissibleDialog) {}
        override fun removeDismissListener(dialog: DismissibleDialog) {}
        var selected: Pair<Problem, PlaylistItem>? = null
        var confirmed: Problem? = null
        override fun onProblemSelected(problem: Problem, playlistItem: PlaylistItem) { selected = problem to playlistItem }
        override fun onProblemConfirmed(problem: Problem) { confirmed = problem }
    }

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(accountModule, advertiseModule, index, appDefinitions(app), module {
                single { ThemesProvider() }
                factory { createGson() }
                factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
                factory { ExoPlayerHandler(get(), createOkHttpBuilder()) }
                factory { VideoAdvertiseHandler(get(), get()) }
                single { MediaManager(namedStore("MediaManager"), get(), get(), get()) }
            })
        }
        video = VideoScreen()
        navHost = hostScreen(video, "video")
    }

    @After
    fun stop() {
        KoinContextHandler.get().get<MediaManager>().player.player.release()
        stopKoin()
        StubServer.stop()
    }

    private fun await(what: String, condition: () -> Boolean) = awaitMain(what, 20_000, condition)

    private fun show(dialog: DialogFragment): DialogFragment {
        navHost.childFragmentManager.beginTransaction().add(dialog, null).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun reportFromAVideoSendsTheVideosIdAndTheChosenProblem() {
        val koin = KoinContextHandler.get()
        val item = koin.get<IChannelApi>().videoList("103").execute().body()!!.getBody()!!.single()
        koin.get<MediaManager>().playlist.apply { addItems(listOf(item)); selectPosition(0) }

        val list = show(ProblemsListDialog().apply { arguments = bundleOf("arguments.problem" to item) })
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        await("the video problems") { recycler.childCount > 1 && recycler.getChildAt(0) is TextView }
        val row = recycler.getChildAt(0) as TextView
        row.performClick()
        val (problem, forItem) = video.selected!!
        assertEquals(row.text, problem.title)
        assertEquals(item.contentId, forItem.contentId)

        val confirm = show(ProblemConfirmDialog().apply { arguments = bundleOf("arguments.problem" to problem, "arguments.title.hint" to problem.title) })
        confirm.requireView().findViewById<View>(R.id.positive_button)!!.performClick()
        assertEquals(problem, video.confirmed)
        await("the report at the stub") { feedback.reports.isNotEmpty() }
        val message = feedback.reports.single().fields["fb.message"]!!
        assertTrue(message, message.contains("id: 103") && message.contains("Причина: ${problem.title}"))
    }
}
