/*
 * Declares the Koin dependency-injection wiring for this feature and exposes it through a getter.
 * Providers and the view model are built anew on each request, while the Retrofit API and the
 * manager are singletons. The API singleton pulls a Gson builder, an OkHttp client builder and the
 * client context from the container. It then adds five interceptors and builds Retrofit against
 * the context's source id. The Gson builder defined here registers the adapter for TinderItems, so
 * responses of that type are parsed by it.
 */
package ru.pelraro.channel.features.tinder

import android.content.Context
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.interceptors.ApiStatusTracker
import ru.pelraro.channel.datalayer.interceptors.FeaturesInterceptor
import ru.pelraro.channel.datalayer.interceptors.LocalTimeInterceptor
import ru.pelraro.channel.datalayer.interceptors.PulsarHeadersInterceptor
import ru.pelraro.channel.datalayer.interceptors.StreamIdInterceptor
import ru.pelraro.channel.features.tinder.businesslayer.managers.TinderManager
import ru.pelraro.channel.features.tinder.businesslayer.providers.OnboardingAccounts
import ru.pelraro.channel.features.tinder.businesslayer.providers.TinderRemoteProvider
import ru.pelraro.channel.features.tinder.datalayer.ITinderApi
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItems
import ru.pelraro.channel.features.tinder.datalayer.serializers.TinderAdapter
import ru.pelraro.channel.features.tinder.presentationlayer.models.TinderViewModel
import ru.pelraro.channel.modules.createGson as createGsonBuilder
import ru.pelraro.channel.modules.createPreferences as createPreferencesStorage

private val indexModule = module {
    factory { TinderRemoteProvider(get(), get()) }
    factory { OnboardingAccounts(createPreferencesStorage(get<Context>(), "TinderLocalProvider")) }
    // The override = true flag lets this definition replace a GsonBuilder already declared in
    // another module, and as a factory it hands out a fresh builder on each get.
    factory(override = true) { createGson() }
    single {
        val gson = get<GsonBuilder>()
        val builder = get<OkHttpClient.Builder>()
        val clientContext = get<ClientContext>()
        // OkHttp runs application interceptors in the order they are added, so the status tracker
        // added last is the innermost of the five.
        builder.addInterceptor(PulsarHeadersInterceptor(clientContext, getProperty("assembly.property.useragent")))
        builder.addInterceptor(LocalTimeInterceptor())
        builder.addInterceptor(StreamIdInterceptor(clientContext))
        builder.addInterceptor(FeaturesInterceptor())
        builder.addInterceptor(ApiStatusTracker())
        val client = builder.build()

        val converterFactory = GsonConverterFactory.create(gson.create())
        // The base URL comes from clientContext.sourceId, and Retrofit throws if that URL's path
        // does not end in a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(clientContext.sourceId)
            .client(client)
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
        retrofit.create(ITinderApi::class.java)
    }
    single { TinderManager(get(), get()) }
    viewModel { TinderViewModel() }
}

fun createGson(): GsonBuilder {
    val gson = createGsonBuilder()
    gson.registerTypeAdapter(TinderItems::class.java, TinderAdapter())
    return gson
}

fun getIndexModule(): Module = indexModule
