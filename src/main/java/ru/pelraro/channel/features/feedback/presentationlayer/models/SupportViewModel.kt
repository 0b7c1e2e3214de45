/*
 * Gives the support screen its data: the keyboard state from SystemManager, the support problems
 * from a ProblemsProvider, and the upload of a problem with its files through FeedbackManager.
 * Each dependency comes from a Koin inject() delegate, so it is resolved only when first read.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.models

import androidx.lifecycle.LiveData
import java.io.File
import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.features.feedback.businesslayer.managers.FeedbackManager
import ru.pelraro.channel.features.feedback.businesslayer.providers.ProblemsProvider
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.presentationlayer.models.AuthorizationBaseViewModel

class SupportViewModel : AuthorizationBaseViewModel() {

    protected val feedbackManager: FeedbackManager by inject()
    /**
     * ProblemsProvider.Source.SUPPORT is passed as a parameter to the provider's Koin definition.
     */
    protected val problemsProvider: ProblemsProvider by inject { parametersOf(ProblemsProvider.Source.SUPPORT) }
    protected val mSystemManager: SystemManager by inject()

    val keyboardVisibility: LiveData<Boolean> by lazy { mSystemManager.keyboardState }
    /**
     * load() runs once, on the first read. getProblemsDatabase and observeProblems call load()
     * again on every call.
     */
    val problemsList: LiveData<LoadableWrapper<List<Problem>>> by lazy { problemsProvider.load() }

    /**
     * Returns FeedbackManager's LiveData unchanged. UploadImagesService reads its value right
     * after this call returns.
     */
    fun uploadFiles(problem: Problem, files: List<File>): LiveData<LoadableWrapper<Void?>> {
        return feedbackManager.sendProblem(problem, files)
    }

    fun getProblemsDatabase(): LiveData<LoadableWrapper<List<Problem>>> = problemsProvider.load()
    /**
     * UploadImagesService calls this in onCreate.
     */
    fun getLiveFilesResult(): ValueLiveData<LoadableWrapper<Void?>> = feedbackManager.getPublicLiveResult()

    /**
     * Loads the problems again into the LiveData problemsList gave (the provider keeps one).
     */
    fun observeProblems() = problemsProvider.load()

    companion object
}
