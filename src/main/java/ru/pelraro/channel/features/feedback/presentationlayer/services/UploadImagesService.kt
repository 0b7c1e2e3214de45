/*
 * Uploads a support problem with its image attachments in the background, and reports the outcome
 * by notification and toast. createIntent packs the Problem, and optionally saved file paths, into
 * an Intent. onHandleIntent runs on the IntentService worker thread and goes through these steps:
 * it shows a foreground progress notification, turns each attachment into a cache file, sends the
 * files through SupportViewModel, leaves the foreground state and posts the result. On error, the
 * notification gets a repeat action that restarts this service with the same problem and the saved
 * paths, so matching files are not decoded again.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import ru.pelraro.channel.businesslayer.Channels
import ru.pelraro.channel.features.feedback.FeedbackDrawables
import ru.pelraro.channel.features.feedback.FeedbackStrings
import ru.pelraro.channel.features.feedback.presentationlayer.models.SupportViewModel
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Problem

class UploadImagesService : IntentService("UploadImagesService") {

    companion object {
        private const val TAG = "UploadImagesService"

        private const val ARG_PROBLEM_DATA = "${TAG}.arg.problemData"
        private const val ARG_PATHS_TO_FILES = "${TAG}.arg.pathsToFiles"

        /**
         * The cast requires pathToFiles to be an ArrayList at runtime. Null leaves the extra out,
         * so every attachment is decoded from its URI.
         */
        fun createIntent(context: Context, problem: Problem, pathToFiles: List<String>? = null): Intent {
            val intent = Intent(context, UploadImagesService::class.java)
            intent.putExtra(ARG_PROBLEM_DATA, problem)
            pathToFiles?.let { intent.putStringArrayListExtra(ARG_PATHS_TO_FILES, it as ArrayList<String>) }
            return intent
        }
    }


    /**
     * The view model is built directly, so it lives exactly as long as this service instance.
     */
    protected val viewModel by lazy { SupportViewModel() }
    protected val notificationManager by lazy { getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager}
    protected val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun onCreate() {
        super.onCreate()
        // The uploads' shared result is live data, made on the main thread (here, not on the worker
        // thread below, where a repeat from the notification in a new process would first make it).
        viewModel.getLiveFilesResult()
    }


    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            // If the extra is missing, this cast throws.
            val problem = it.getSerializableExtra(ARG_PROBLEM_DATA) as Problem
            val pathComponents = it.getStringArrayListExtra(ARG_PATHS_TO_FILES)

            val text: String = getString(FeedbackStrings.caption_support_files_loading_message_progress)
            showNotification(text, isForeground = true)

            val files: List<File> = resolveAttachmentFiles(problem.attachments, pathComponents)
            var pathToFiles: List<String> = ArrayList(files.size)
            // Collects each resolved file's path in attachment order, so a repeat action can pass
            // them back as ARG_PATHS_TO_FILES.
            pathToFiles = files.mapTo(pathToFiles as ArrayList<String>) { file -> return@mapTo file.path }

            val liveData: LiveData<LoadableWrapper<Void?>>? = viewModel.uploadFiles(problem, files)
            // Only the value present when uploadFiles returns is read. Null, or any state other
            // than IDLE or ERROR, gives no toast and no result notification.
            val wrapper: LoadableWrapper<Void?>? = liveData?.value

            // Both notifications use Channels.UPLOAD_IMAGES.id, so the result notification posted
            // below takes the progress notification's place.
            stopForegroundCompat()

            // -1 means no toast is due.
            var message = -1
            when (wrapper?.state) {
                LoadableWrapper.States.IDLE -> {
                    message = FeedbackStrings.caption_support_service_thank_you_toast_message
                    val text: String = getString(FeedbackStrings.caption_support_files_loading_message_loaded)
                    showNotification(text)
                }
                LoadableWrapper.States.ERROR -> {
                    message = FeedbackStrings.caption_support_service_error_toast_message
                    val text: String = getString(FeedbackStrings.caption_support_files_loading_message_error)
                    showNotification(text, isRepeat = true, problem = problem, filesPaths = pathToFiles)
                }
                else -> {}
            }

            if (message != -1) {
                // The toast is posted to the main looper because this code runs on the worker
                // thread.
                handler.post { Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show() }
            }
        }
    }


    protected fun stopForegroundCompat() {
        // From API 26 the progress notification is detached and left showing until it is replaced.
        // On older versions it is removed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(Service.STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
    }


    protected fun showNotification(message: String, isForeground: Boolean = false, isRepeat: Boolean = false, problem: Problem? = null, filesPaths: List<String>? = null) {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, Channels.UPLOAD_IMAGES.name)
                .setContentTitle(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(FeedbackDrawables.ic_launcher_foreground)

        val notification: Notification = when (isRepeat) {
            true -> {
                // problem must be non-null whenever isRepeat is true. Request code 0 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras with the
                // latest problem and paths.
                val intent = PendingIntent.getService(this, 0, createIntent(this, problem!!, filesPaths), PendingIntent.FLAG_UPDATE_CURRENT)
                builder.addAction(FeedbackDrawables.img_unblock, getString(FeedbackStrings.caption_support_files_repeat_loading_message_repeat), intent)
                        .build()
            }
            false -> { builder.build() }
        }

        // In foreground mode startForeground ties the notification to the service. Otherwise it is
        // posted as a plain notification under the same id.
        when (isForeground) {
            true -> { startForeground(Channels.UPLOAD_IMAGES.id, notification) }
            false -> {
                if (!isForeground) {
                    notificationManager.notify(Channels.UPLOAD_IMAGES.id, notification)
                }
            }
        }

    }



    protected fun loadImageFile(uri: Uri, name: String): File {
        // The cursor only checks that the URI resolves to a row. A null cursor or an empty one
        // throws IllegalStateException.
        contentResolver.query(uri, null, null, null, null)?.use {
            if (!it.moveToFirst()) {
                throw IllegalStateException()
            }

            val bmp: Bitmap
            val bmpOptionsLoaderStream = contentResolver.openInputStream(uri)
            val bmpOptionsLoader = BitmapFactory.Options()
            // The first pass fills outWidth and outHeight without allocating pixels, and its
            // stream is then closed.
            bmpOptionsLoader.inJustDecodeBounds = true
            bmpOptionsLoaderStream?.use { stream -> BitmapFactory.decodeStream(stream, null, bmpOptionsLoader) }

            val bmpLoaderStream = contentResolver.openInputStream(uri)
            val bmpLoader = BitmapFactory.Options()
            val maxWidth: Int = Resources.getSystem().displayMetrics.widthPixels
            val maxHeight: Int = Resources.getSystem().displayMetrics.heightPixels
            // The second pass opens a fresh stream and decodes at a reduced size, with the
            // screen's pixel size as the target.
            bmpLoader.inSampleSize = calculateInSampleSize(bmpOptionsLoader, maxWidth, maxHeight)
            bmpLoader.inJustDecodeBounds = false
            // A null stream or a failed decode throws NullPointerException.
            bmp = bmpLoaderStream?.use { stream -> BitmapFactory.decodeStream(stream, null, bmpLoader) } ?: throw NullPointerException()
            return saveBitmap(name, bmp)
        } ?: throw IllegalStateException()
    }


    /**
     * Doubles the sample size while both half-dimensions, divided by it, stay at or above the
     * request. Example: a 4000x3000 image (width x height) with a 1000x700 request gives halves of
     * 2000 and 1500. At 1, 2000≥1000 and 1500≥700, so it becomes 2. At 2, 1000≥1000 and 750≥700,
     * so it becomes 4. At 4, 375<700, so the loop stops, returns 4, and the image decodes to about
     * 1000x750.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1

        val (height: Int, width: Int) = options.run { outHeight to outWidth }

        // An image that fits the request on both axes keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize

    }


    protected fun saveBitmap(fileName: String, bmp: Bitmap): File {
        val context = applicationContext
        val file = File(context.cacheDir, fileName)
        // An existing file of the same name is truncated when FileOutputStream opens it.
        file.createNewFile()
        val baos = ByteArrayOutputStream()
        // The whole JPEG is held in memory before it is written.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos) //100-best quality
        val bitmapData = baos.toByteArray()
        var fos: FileOutputStream? = null
        // Open or write errors only print a stack trace, and the file is returned either way.
        try {
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        try {
            fos?.use {
                it.write(bitmapData)
                it.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return file
    }

    /**
     * existFilesPaths is indexed in step with attachments, so it needs at least one path per
     * attachment. A saved path is used only if that file still exists and its name equals the
     * attachment's name. Otherwise the image is decoded again from its URI.
     */
    protected fun resolveAttachmentFiles(attachments: List<AttachmentImage>, existFilesPaths: List<String>?): List<File> {
        var pathComponentsIterator = 0
        val files: MutableList<File> = ArrayList(attachments.size)

        for (attachmentImage in attachments) {
            val uri = Uri.parse(attachmentImage.uriString)
            val file: File = if (existFilesPaths == null) {
                loadImageFile(uri, attachmentImage.name)
            } else {
                // The index advances for every attachment, whether the saved file was reused or
                // not.
                val checkFile = File(existFilesPaths[pathComponentsIterator])
                (if (checkFile.exists() && attachmentImage.name == checkFile.name) {
                    checkFile
                } else loadImageFile(uri, attachmentImage.name))
                .also { pathComponentsIterator++ }
            }
            files.add(file)
        }

        return files
    }
}
