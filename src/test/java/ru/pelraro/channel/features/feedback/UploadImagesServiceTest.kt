/*
 * Runs the upload service's failure and retry in the launched app. It takes the custom problem
 * from a new SupportViewModel, attaches a file written to the cache, and stops the stub so the
 * first upload can't reach it. Once the error notification appears, its one action's saved intent
 * restarts the service with the stub back up. The test then checks the single report and the
 * loaded notification.
 */
package ru.pelraro.channel.features.feedback

import android.app.NotificationManager
import android.content.Context
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.pelraro.channel.R
import ru.pelraro.channel.features.feedback.presentationlayer.models.SupportViewModel
import ru.pelraro.channel.features.feedback.presentationlayer.services.UploadImagesService
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.stopMain
import stubs.server.FeedbackApi
import stubs.server.StubServer

/**
 * The upload's error path, in the started app: a custom report the feedback server can't be
 * reached for leaves an error notification whose repeat action uploads the same problem and files
 * again.
 */
@RunWith(RobolectricTestRunner::class)
class UploadImagesServiceTest {
    /**
     * The app context supplies the cache directory, the notification manager and the strings
     * compared.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stopMain()

    @Test
    fun aFailedUploadsRepeatActionSendsTheReportWithItsImages() {
        launchMain()
        // observeForever keeps the LiveData active so it loads; the wrapped value is awaited
        // before the custom problem is taken.
        val problem = SupportViewModel().problemsList.let { list ->
            list.observeForever { }
            awaitMain("the support problems") { list.value?.value != null }
            list.value!!.value!!.first { it.isCustom }
        }
        // The file holds three bytes, so the attachment's size is 3.
        val image = File(app.cacheDir, "one.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        problem.attachments += AttachmentImage(image.name, image.length(), "file://${image.path}")
        problem.customData = Problem.CustomData("Иван", "ivan@example.org", "Не грузится видео", problem.attachments)

        // Stopped after launch and before the service starts, so the first upload fails.
        StubServer.stop()
        val intent = UploadImagesService.createIntent(app, problem, arrayListOf(image.path))
        Robolectric.buildService(UploadImagesService::class.java, intent).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Returns the only notification if its title is the given string; null when there is none,
        // more than one, or another title.
        fun shown(title: Int) = notifications.allNotifications.singleOrNull()?.takeIf { it.extras.getString("android.title") == app.getString(title) }
        awaitMain("the error notification", 20_000) { shown(R.string.caption_support_files_loading_message_error) != null }
        val repeat = shown(R.string.caption_support_files_loading_message_error)!!.actions.single()
        assertEquals(app.getString(R.string.caption_support_files_repeat_loading_message_repeat), repeat.title)

        val feedback = StubServer.start().api<FeedbackApi>()
        // The repeat action's pending intent is rebuilt into the service, which is started with id
        // 2.
        Robolectric.buildService(UploadImagesService::class.java, shadowOf(repeat.actionIntent).savedIntent).create().startCommand(0, 2)
        awaitMain("the report at the stub", 20_000) { feedback.reports.isNotEmpty() }
        val report = feedback.reports.single()
        // The retried report keeps the user name and the one attached file.
        assertEquals("Иван", report.fields["fb.user_name"])
        assertEquals(listOf("one.jpg"), report.attachments.map { it.fileName })
        awaitMain("the loaded notification") { shown(R.string.caption_support_files_loading_message_loaded) != null }
    }
}
