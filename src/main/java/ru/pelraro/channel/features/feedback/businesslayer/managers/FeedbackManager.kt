/*
 * Sends user feedback to the feedback API and reports progress through one shared LiveData holding
 * one LoadableWrapper. Plain text goes out through sendMessage, which runs the request in a
 * GlobalScope coroutine. Problems with attachments go through submitFeedback, which runs the
 * request on the calling thread. Both paths append the FeedbackFactory settings and info blocks to
 * the message. Both also drop a call while the wrapper is still loading.
 */
package ru.pelraro.channel.features.feedback.businesslayer.managers

import androidx.lifecycle.LiveData
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.BaseManager
import ru.pelraro.channel.features.feedback.datalayer.IFeedbackApi
import ru.pelraro.channel.features.feedback.datalayer.response.FeedbackResponse
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Problem

class FeedbackManager(protected val mApi: IFeedbackApi,
                      private val mFeedbackFactory: FeedbackFactory) : BaseManager() {

    /**
     * This one wrapper is mutated by both send paths. Each post sends the same instance, so
     * observers always read its current state.
     */
    protected val result: LoadableWrapper<Void?> = LoadableWrapper()
    protected val liveResult = ValueLiveData(result)

    fun getPublicLiveResult() : ValueLiveData<LoadableWrapper<Void?>> = liveResult

    protected fun sendMessage(text: String): LiveData<LoadableWrapper<Void?>> {
        // While a send is in flight, the call returns the existing LiveData and sends nothing, so
        // a repeated tap is ignored.
        if (result.isLoading) {
            return liveResult
        }

        // For text "Hi" this builds "Hi\n\nSettings:<settings>\n\nInfo:<info>".
        val message = buildString {

            append(text)
            appendLine()
            appendLine()
            append("Settings:")
            append(mFeedbackFactory.settings)
            appendLine()
            appendLine()
            append("Info:")
            append(mFeedbackFactory.info)
        }

        // Loading is set before the coroutine starts, so an overlapping call hits the guard above.
        result.startLoading()
        liveResult.postValue(result)

        // GlobalScope is not tied to any screen, so the request runs to completion even after the
        // caller goes away. The method returns at once, in the loading state.
        GlobalScope.launch {
            try {
                val response = mApi.sendFeedback(message, "noreply@feedback.example").execute()
                // A null body, as on an HTTP error, or an unsuccessful response becomes an
                // exception, which is then stored in result.error.
                response.body()
                        ?.takeIf(FeedbackResponse::isSuccessful)
                        ?: throw IllegalStateException("Response error. Response code: %d Body: %s Error body: %s".format(response.code(), response.body(), response.errorBody()))

                result.reset()
            }
            catch (e: Exception) {
                result.error = e
            }
            liveResult.postValue(result)
        }

        return liveResult
    }

    /**
     * The text is first rewritten by getInfoFor. sendMessage still appends both the settings and
     * the info blocks afterwards.
     */
    fun sendWithInfo(text: String) = sendMessage(mFeedbackFactory.getInfoFor(text))

    fun sendWithSettings(text: String) = sendMessage(mFeedbackFactory.getSettingsFor(text))

    /**
     * Name, e-mail and description come from the problem's customData. Each file becomes one
     * multipart part.
     */
    fun sendProblem(problem: Problem, files: List<File>) : LiveData<LoadableWrapper<Void?>> {

        val data = problem.customData

        val requestAttachments = files.map { createAttachment(it) }
        return submitFeedback(data.description, data.name, data.email, requestAttachments)
    }

    protected fun createAttachment(file: File): MultipartBody.Part {
        val requestBody = file.asRequestBody("multipart/form-data".toMediaType())
        // Every attachment uses the same form field name, so multiple files repeat that field.
        return MultipartBody.Part.createFormData("fb.attachement", file.name, requestBody)
    }

    /**
     * The value is converted with toString, so an attachment count of 2 is sent as "2".
     */
    protected fun <T> toRequestBody(what: T) : RequestBody = what.toString().toRequestBody(MultipartBody.FORM)

    protected fun submitFeedback(description: String,
                                 userName: String,
                                 userEmail: String,
                                 userAttachments: List<MultipartBody.Part>): LiveData<LoadableWrapper<Void?>> {
        if (result.isLoading) {
            return liveResult
        }

        // Same layout as sendMessage, but with CRLF line breaks instead of "\n".
        val fullMessage = buildString {

            append(description)
            append('\r')
            append('\n')
            append('\r')
            append('\n')
            append("Settings:")
            append(mFeedbackFactory.settings)
            append('\r')
            append('\n')
            append('\r')
            append('\n')
            append("Info:")
            append(mFeedbackFactory.info)
        }

        result.startLoading()
        liveResult.postValue(result)

        // This request blocks the calling thread. By the time the LiveData is returned, the
        // wrapper already holds its final success or error state.
        try {
            // A blank e-mail is replaced by a fixed placeholder address
            val email = userEmail.takeIf(String::isNotBlank) ?: "noreply@feedback.example"

            val response = mApi.sendCustomFeedback(
                    toRequestBody(fullMessage),
                    toRequestBody(email),
                    toRequestBody(userName),
                    toRequestBody(userAttachments.size),
                    userAttachments).execute()

            response.body()
                ?.takeIf(FeedbackResponse::isSuccessful)
                ?: throw IllegalStateException("Response error. Response code: %d Body: %s Error body: %s".format(response.code(), response.body(), response.errorBody()))

            result.reset()
        }
        catch (e: Exception) {
            result.error = e
        }
        liveResult.postValue(result)

        return liveResult
    }

    companion object {

    }

    /**
     * Supplies the settings and info text appended to every message, plus the rewrites used by
     * sendWithSettings and sendWithInfo.
     */
    interface FeedbackFactory {

        val settings : String
        fun getSettingsFor(feedbackMessage: String) : String

        val info: String
        fun getInfoFor(feedbackMessage: String) : String
    }
}
