/*
 * Sets up Koin bindings for the feedback feature: two view models, one shared FeedbackManager,
 * ProblemsProvider instances built per call, and a Retrofit feedback API. FeedbackManager is a
 * single, so it captures one IFeedbackApi and one FeedbackFactory when first resolved, even though
 * both are declared as factories.
 */
package ru.pelraro.channel.features.feedback

import android.content.Context
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.pelraro.channel.R
import ru.pelraro.channel.features.feedback.businesslayer.managers.FeedbackManager
import ru.pelraro.channel.features.feedback.businesslayer.managers.feedback.BaseFeedbackFactory
import ru.pelraro.channel.features.feedback.businesslayer.providers.ProblemsProvider
import ru.pelraro.channel.features.feedback.datalayer.IFeedbackApi
import ru.pelraro.channel.features.feedback.presentationlayer.models.ProblemViewModel
import ru.pelraro.channel.features.feedback.presentationlayer.models.ProblemsListViewModel
import ru.pelraro.channel.modules.problemsStorage

val index = module {

    viewModel { ProblemViewModel() }

    viewModel { ProblemsListViewModel() }

    single<FeedbackManager> { FeedbackManager(get(), get()) }
    factory<FeedbackManager.FeedbackFactory> { BaseFeedbackFactory(get(), get()) }

    // Callers must pass a ProblemsProvider.Source as a Koin parameter. Each resolution builds a
    // new provider with storage taken from the application Context.
    factory { (source: ProblemsProvider.Source) ->
        ProblemsProvider(storage = problemsStorage(get<Context>()), source = source)
    }
    // The base URL comes from a string resource. Retrofit rejects a base URL whose path does not
    // end in '/'.
    factory<IFeedbackApi> { provideFeedbackApi(get(), get<Context>().getString(R.string.feedback_host)) }
}

fun provideFeedbackApi(gson: GsonBuilder, host: String) = createFeedbackApi(gson, host)

fun createFeedbackApi(gson: GsonBuilder, host: String): IFeedbackApi {
    // A new Gson is built from the injected builder on every call, so each resolution of
    // IFeedbackApi gets its own converter.
    val gsonConverterFactory = GsonConverterFactory.create(gson.create())

    val retrofit = Retrofit.Builder()
        .baseUrl(host)
        .addConverterFactory(gsonConverterFactory)
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
    return retrofit.create(IFeedbackApi::class.java)
}
