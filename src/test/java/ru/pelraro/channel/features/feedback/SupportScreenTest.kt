package ru.pelraro.channel.features.feedback

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.pelraro.channel.R
import ru.pelraro.channel.features.feedback.presentationlayer.services.UploadImagesService
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.fragments.SupportFragment
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.stopMain
import stubs.server.FeedbackApi
import stubs.server.StubServer

/**
 * Support from the start: MainActivity opens the support screen (as the account's support link
 * does), which lists the support problems; a picked problem is confirmed and reported, and a custom
 * one goes with two picked images through the upload service.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportScreenTest {

    @After
    fun stop() = stopMain()

    /** The device's picker (the documents the user picks images from). */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(uri.lastPathSegment!!, png(uri).size.toString()))
            }
        override fun getType(uri: Uri) = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            fun png(uri: Uri): ByteArray = ByteArrayOutputStream().also { out ->
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(if (uri.lastPathSegment == "one.png") Color.RED else Color.BLUE) }
                    .compress(Bitmap.CompressFormat.PNG, 100, out)
            }.toByteArray()
        }
    }

    private fun openSupport(): Pair<MainActivity, SupportFragment> {
        val activity = launchMain().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment
        // a first launch offers sign-in: skipped, it leads home (after the onboarding cards)
        awaitMain("the start", 20_000) { host.navController.currentDestination?.id == R.id.login }
        host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            .requireDialog().window!!.decorView.findViewById<View>(R.id.cancel_action)!!.performClick()
        awaitMain("home", 20_000) {
            if (host.navController.currentDestination?.id == R.id.tinder_fragment) {
                host.childFragmentManager.fragments.filterIsInstance<TinderFragment.TinderListener>().single().onCardsFinished()
            }
            host.navController.currentDestination?.id == R.id.home
        }
        activity.openSupport()
        awaitMain("the support screen", 20_000) { host.childFragmentManager.fragments.any { it is SupportFragment && it.view != null } }
        return activity to host.childFragmentManager.fragments.filterIsInstance<SupportFragment>().single()
    }

    private fun awaitProblems(support: SupportFragment): RecyclerView {
        val recycler = support.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        awaitMain("the support problems", 20_000) { recycler.childCount > 1 && recycler.getChildAt(0) is TextView }
        return recycler
    }

    @Test
    fun supportListsTheProblemsAndAPickedOneIsReported() {
        val (activity, support) = openSupport()
        val recycler = awaitProblems(support)
        val root = activity.window.decorView
        Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            .compress(Bitmap.CompressFormat.PNG, 100, File("target").apply { mkdirs() }.resolve("support.png").outputStream())
        val problems = (0 until recycler.adapter!!.itemCount).map { (recycler.adapter as ru.pelraro.channel.features.feedback.adapters.ProblemCustomAdapter).currentList[it] as Problem }
        assertTrue(problems.last().isCustom && problems.dropLast(1).none { it.isCustom })

        val row = recycler.getChildAt(0) as TextView
        row.performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.host)!!
        awaitMain("the confirmation", 10_000) { host.childFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        val confirm = host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        confirm.requireView().findViewById<View>(R.id.positive_button)!!.performClick()

        val feedback = StubServer.start().api<FeedbackApi>()
        awaitMain("the report at the stub", 20_000) { feedback.reports.isNotEmpty() }
        val message = feedback.reports.single().fields["fb.message"]!!
        assertTrue(message, message.contains("Причина: ${row.text}"))
        awaitMain("the loaded toast", 20_000) {
            ShadowToast.getTextOfLatestToast() == activity.getString(R.string.caption_support_files_loading_message_loaded)
        }
    }

    @Test
    fun customProblemGoesWithTwoPickedImages() {
        Robolectric.setupContentProvider(Pictures::class.java, "pictures")
        val (activity, support) = openSupport()
        val recycler = awaitProblems(support)
        val last = recycler.adapter!!.itemCount - 1
        recycler.scrollToPosition(last)
        awaitMain("the custom problem", 10_000) { recycler.findViewHolderForAdapterPosition(last) != null }
        val custom = recycler.findViewHolderForAdapterPosition(last)!!.itemView

        custom.findViewById<View>(R.id.screenshot)!!.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val uris = listOf("one.png", "two.png").map { Uri.parse("content://pictures/$it") }
        uris.forEach { uri -> shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(Pictures.png(uri)) } }
        val picked = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        awaitMain("the attachments", 10_000) {
            recycler.findViewHolderForAdapterPosition(last)?.itemView?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount == 2
        }

        val row = recycler.findViewHolderForAdapterPosition(last)!!.itemView
        row.findViewById<EditText>(R.id.name)!!.setText("Иван")
        row.findViewById<EditText>(R.id.email)!!.setText("ivan@example.org")
        row.findViewById<EditText>(R.id.problem_description)!!.setText("Не грузится видео")
        row.findViewById<View>(R.id.submit_button)!!.performClick()

        // the upload runs in the foreground service the screen started
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(UploadImagesService::class.java.name, started.component!!.className)
        Robolectric.buildService(UploadImagesService::class.java, started).create().startCommand(0, 1)
        val feedback = StubServer.start().api<FeedbackApi>()
        awaitMain("the report at the stub", 20_000) { feedback.reports.isNotEmpty() }
        val report = feedback.reports.single()
        assertTrue(report.fields["fb.message"]!!.startsWith("Не грузится видео"))
        assertEquals("ivan@example.org", report.fields["fb.communication_email"])
        assertEquals(listOf("one.png", "two.png"), report.attachments.map { it.fileName })
        assertTrue(report.attachments.all { it.bytes.isNotEmpty() })
    }
}
