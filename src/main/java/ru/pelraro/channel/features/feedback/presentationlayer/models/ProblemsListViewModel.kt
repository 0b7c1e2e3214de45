/*
 * Holds the problem list for the video source: the provider is injected with Source.VIDEO, and its
 * first load() result, made lazily, is the LiveData the dialog observes.
 */
package ru.pelraro.channel.features.feedback.presentationlayer.models

import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import ru.pelraro.channel.features.feedback.businesslayer.providers.ProblemsProvider
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class ProblemsListViewModel : AbstractViewModel() {

    protected val mProblemsProvider: ProblemsProvider by inject { parametersOf(ProblemsProvider.Source.VIDEO) }

    val problemsList by lazy { mProblemsProvider.load() }

    fun refresh() {
        mProblemsProvider.load()
    }

    companion object
}
