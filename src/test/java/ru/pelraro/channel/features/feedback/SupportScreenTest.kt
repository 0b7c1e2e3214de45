/*
 * Drives the support screens of the signed-in app under Robolectric and checks what reaches the
 * stub server's feedback API. The helpers run in a fixed order: launchSignedIn signs in before
 * launching main, and shown polls the nav host's child fragments for a resumed one of a given
 * type. awaitProblems then waits for the problem rows, reportFirst picks and confirms a row and
 * waits for the stub's single report, and thankYouOver checks the thank-you dialog and closes it.
 * For picked images, the Pictures provider gives names and sizes while the content resolver's
 * shadow serves the bytes.
 */
package ru.pelraro.channel.features.feedback

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.Channels
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.features.feedback.adapters.ProblemCustomAdapter
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemConfirmDialog
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemThankYouDialog
import ru.pelraro.channel.features.feedback.presentationlayer.dialogs.ProblemsListDialog
import ru.pelraro.channel.features.feedback.presentationlayer.services.UploadImagesService
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.dialogs.VideoActionsContextDialog
import ru.pelraro.channel.presentationlayer.fragments.AccountFragment
import ru.pelraro.channel.presentationlayer.fragments.SupportFragment
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import ru.pelraro.channel.presentationlayer.widgets.SimpleMenuItemWidget
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.signInReturningViewer
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.FeedbackApi
import stubs.server.StubServer

/**
 * Support from the start, signed in: the account's support link opens the support
 * screen, which lists the support problems; a picked problem is confirmed, reported, and thanked
 * for as the screen closes; a custom one goes with two picked images through the upload service.
 * From a video on home, a reported problem names the video.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportScreenTest {

    /**
     * Stops the launched main activity after each test so the next one starts fresh.
     */
    @After
    fun stop() = stopMain()

    /** The device's picker (the documents the user picks images from). */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        // Returns one row per query, whatever the projection. The display name is the URI's last
        // segment, and the size is the PNG's byte count for one.png only, null for any other name.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // the second picture's size is unknown
                addRow(arrayOf<Any?>(uri.lastPathSegment!!, png(uri).size.toString().takeIf { uri.lastPathSegment == "one.png" }))
            }
        override fun getType(uri: Uri) = "image/png"
        // Read-only: inserts give no URI, and deletes and updates touch no rows.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Renders a 40 by 30 bitmap, red for one.png and blue otherwise, as PNG bytes. The
             * quality argument has no effect on lossless PNG, so the same name always gives the
             * same bytes.
             */
            fun png(uri: Uri): ByteArray = ByteArrayOutputStream().also { out ->
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(if (uri.lastPathSegment == "one.png") Color.RED else Color.BLUE) }
                    .compress(Bitmap.CompressFormat.PNG, 100, out)
            }.toByteArray()
        }
    }

    /**
     * Read from the global Koin context on each access.
     */
    private val koin get() = KoinContextHandler.get()
    private lateinit var activity: MainActivity
    /**
     * Looked up on each access, so it follows the current activity's nav host fragment.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment

    /**
     * Signs in first so the activity starts with a viewer; the optional deep link picks the first
     * screen.
     */
    private fun launchSignedIn(deeplink: Uri? = null) {
        signInReturningViewer()
        activity = launchMain(deeplink).get()
    }

    /**
     * Waits up to 20 s for a resumed fragment of T among the nav host's children and returns the
     * last resumed one. It is reified so the is-check can test the type, and what names the wait
     * in the failure message.
     */
    private inline fun <reified T : Fragment> shown(what: String = T::class.java.simpleName): T {
        awaitMain(what, 20_000) { host.childFragmentManager.fragments.any { it is T && it.isResumed } }
        return host.childFragmentManager.fragments.filterIsInstance<T>().last { it.isResumed }
    }

    /** The account screen's support link, and the support screen it opens. */
    private fun openSupport(): SupportFragment {
        // The deep link opens the account screen directly.
        launchSignedIn(Uri.parse("channel://screen/account"))
        shown<AccountFragment>().requireView().findViewById<View>(R.id.support_service)!!.performClick()
        return shown()
    }

    private fun awaitProblems(recycler: RecyclerView): RecyclerView {
        // Done when there is more than one row and the first is a TextView, the kind of view the
        // problem rows are.
        awaitMain("the problems", 20_000) { recycler.childCount > 1 && recycler.getChildAt(0) is TextView }
        return recycler
    }

    /** The thank-you dialog shows over [below], and its OK closes it. */
    private fun thankYouOver(below: Int) {
        val thanks = shown<ProblemThankYouDialog>()
        // Advances the main looper's clock by a second so that delayed work posted as the dialog
        // opens has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.problem_thank_you_dialog, host.navController.currentDestination?.id)
        assertTrue(thanks.requireDialog().isShowing)
        // The dialog is pushed on top of below, so the back stack entry under it must be that
        // destination.
        assertEquals(below, host.navController.previousBackStackEntry?.destination?.id)
        thanks.requireView().findViewById<View>(R.id.ok_button)!!.performClick()
        awaitMain("the thank-you closed") { host.navController.currentDestination?.id == below }
    }

    /** Picks the list's first problem and confirms it: the report's message at the stub, and the problem's text. */
    private fun reportFirst(list: RecyclerView): Pair<String, CharSequence> {
        // The first row must be a TextView; its text is also the reason returned.
        val row = list.getChildAt(0) as TextView
        row.performClick()
        shown<ProblemConfirmDialog>().requireView().findViewById<View>(R.id.positive_button)!!.performClick()
        // Reports are collected by the stub's feedback API, which the test polls until one
        // arrives.
        val feedback = StubServer.start().api<FeedbackApi>()
        awaitMain("the report at the stub", 20_000) { feedback.reports.isNotEmpty() }
        // single() demands exactly one report; its fb.message field holds the text the app
        // composed.
        return feedback.reports.single().fields["fb.message"]!! to row.text
    }

    @Test
    fun accountsSupportLinkListsTheProblemsAndAPickedOneIsReportedWithThanks() {
        val support = openSupport()
        val recycler = awaitProblems(support.requireView().findViewById(R.id.recycler)!!)
        val root = activity.window.decorView
        screenshot(root, "support")
        // Every list item must be a Problem, and the custom one must come last and only last.
        val problems = (recycler.adapter as ProblemCustomAdapter).currentList.map { it as Problem }
        assertTrue(problems.last().isCustom && problems.dropLast(1).none { it.isCustom })

        val (message, reason) = reportFirst(recycler)
        // The message carries the picked row's text on its reason line.
        assertTrue(message, message.contains("Причина: $reason"))
        // the support screen is closed, back to the account
        thankYouOver(R.id.account)
        // No support fragment is left, so confirming a problem closes the support screen.
        assertTrue(host.childFragmentManager.fragments.none { it is SupportFragment })
    }

    @Test
    fun aProblemReportedFromAVideoSendsTheVideosId() {
        launchSignedIn()
        // Without a deep link the app opens home, whose fragment is a VideoFragment.
        val home = shown<VideoFragment>()
        val manager = koin.get<MediaManager>()
        // Both the playlist's current item and the menu button must exist before the menu is
        // tapped.
        awaitMain("the first video", 20_000) {
            manager.playlist.getCurrentItem() != null && home.requireView().findViewById<View?>(R.id.video_context_menu) != null
        }
        val item = manager.playlist.getCurrentItem()!!
        home.requireView().findViewById<View>(R.id.video_context_menu)!!.performClick()
        val rows = mutableListOf<SimpleMenuItemWidget>()
        // Walks the dialog's views depth first and gathers every menu row in layout order.
        fun collect(view: View) {
            if (view is SimpleMenuItemWidget) rows += view
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { collect(group.getChildAt(it)) } }
        }
        collect(shown<VideoActionsContextDialog>().requireView())
        // The row is found by its caption rather than by its position.
        rows.first { it.title.text == activity.getString(R.string.caption_menu_video_report_problem) }.performClick()

        val list = awaitProblems(shown<ProblemsListDialog>().requireView().findViewById(R.id.recycler)!!)
        val (message, reason) = reportFirst(list)
        // The newline after the id keeps, for example, id 10 from matching a report for 101.
        assertTrue(message, message.contains("id: ${item.contentId}\n") && message.contains("Причина: $reason"))
        thankYouOver(R.id.home)
    }

    @Test
    fun customProblemGoesWithTwoPickedImages() {
        // Registers Pictures under the "pictures" authority, so the content URIs below resolve to
        // it for their names and sizes.
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        val support = openSupport()
        val recycler = awaitProblems(support.requireView().findViewById(R.id.recycler)!!)
        // The custom problem sits at the last adapter position; scrolling there makes the recycler
        // bind it.
        val last = recycler.adapter!!.itemCount - 1
        recycler.scrollToPosition(last)
        awaitMain("the custom problem", 10_000) { recycler.findViewHolderForAdapterPosition(last) != null }
        val custom = recycler.findViewHolderForAdapterPosition(last)!!.itemView

        custom.findViewById<View>(R.id.screenshot)!!.performClick()
        // The screenshot button must have started the picker for a result, with
        // ACTION_OPEN_DOCUMENT.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val uris = listOf("one.png", "two.png").map { Uri.parse("content://pictures/$it") }
        // Pictures serves only names and sizes; the bytes come from suppliers on the resolver's
        // shadow, as the same PNG for each URI.
        uris.forEach { uri -> shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(Pictures.png(uri)) } }
        // the picker fills data with the first picture as well as clipData with both
        val picked = Intent().apply { data = uris[0]; clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        // Delivers the result to the activity as if the picker had returned it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        // Two attachments are expected even though the first image comes in both data and
        // clipData, so it must be counted once.
        awaitMain("the attachments", 10_000) {
            recycler.findViewHolderForAdapterPosition(last)?.itemView?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount == 2
        }

        // Looked up again, since the row may have been rebound while the attachments loaded.
        val row = recycler.findViewHolderForAdapterPosition(last)!!.itemView
        row.findViewById<EditText>(R.id.name)!!.setText("Иван")
        row.findViewById<EditText>(R.id.email)!!.setText("ivan@example.org")
        row.findViewById<EditText>(R.id.problem_description)!!.setText("Не грузится видео")
        row.findViewById<View>(R.id.submit_button)!!.performClick()
        // Submitting closes the support screen and returns to the account.
        awaitMain("the support screen closed") { host.navController.currentDestination?.id == R.id.account }

        // the upload runs in the foreground service the screen started
        val started = shadowOf(activity.application).nextStartedService
        // The shadow only records the started service; the test builds the service and calls
        // startCommand itself, with flags 0 and start id 1.
        assertEquals(UploadImagesService::class.java.name, started.component!!.className)
        Robolectric.buildService(UploadImagesService::class.java, started).create().startCommand(0, 1)
        val feedback = StubServer.start().api<FeedbackApi>()
        awaitMain("the report at the stub", 20_000) { feedback.reports.isNotEmpty() }
        val report = feedback.reports.single()
        assertTrue(report.fields["fb.message"]!!.startsWith("Не грузится видео"))
        assertEquals("ivan@example.org", report.fields["fb.communication_email"])
        // Both files are sent under their display names, two.png too, even though its size was
        // unknown.
        assertEquals(listOf("one.png", "two.png"), report.attachments.map { it.fileName })
        assertTrue(report.attachments.all { it.bytes.isNotEmpty() })
        // under the upload's notification, and thanked for
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // Done only when there is exactly one notification, on the upload images channel, and the
        // latest toast is the thank-you message.
        awaitMain("the uploaded notification and the thanks") {
            notifications.allNotifications.singleOrNull()?.channelId == Channels.UPLOAD_IMAGES.name &&
                ShadowToast.getTextOfLatestToast() == activity.getString(R.string.caption_support_service_thank_you_toast_message)
        }
    }
}
