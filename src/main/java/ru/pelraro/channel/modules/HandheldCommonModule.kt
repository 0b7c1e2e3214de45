/*
 * Declares the Koin dependency graph for the handheld build: screen view models, a shared API
 * manager and Retrofit API, and per-request helpers such as Gson, OkHttp builders, preferences
 * storage and the audio service. A `factory` builds a new instance on every `get()`, while a
 * `single` is built once and then reused. The ExoPlayer handler's dependencies are resolved from
 * this same module, and `createExoPlayerHandler` adds request interceptors to its builder.
 */
package ru.pelraro.channel.modules

import android.content.Context
import android.media.AudioManager

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.net.CookieManager
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.pelraro.channel.businesslayer.StoredProfileProvider
import ru.pelraro.channel.businesslayer.advertise.VideoAdvertiseHandler
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.ProfileProvider
import ru.pelraro.channel.datalayer.interceptors.ApiStatusTracker
import ru.pelraro.channel.datalayer.interceptors.FeaturesInterceptor
import ru.pelraro.channel.datalayer.interceptors.LocalTimeInterceptor
import ru.pelraro.channel.datalayer.interceptors.PulsarHeadersInterceptor
import ru.pelraro.channel.datalayer.interceptors.StreamIdInterceptor
import ru.pelraro.channel.datalayer.preferences.KeyValueStorage
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.datalayer.serializers.ApiResponseSerializer
import ru.pelraro.channel.datalayer.serializers.CategoryAdapter
import ru.pelraro.channel.datalayer.serializers.ImagesAdapter
import ru.pelraro.channel.datalayer.serializers.ListAdapter
import ru.pelraro.channel.datalayer.serializers.PixelAdapter
import ru.pelraro.channel.datalayer.serializers.PreviewImagesAdapter
import ru.pelraro.channel.datalayer.serializers.ReactionAdapter
import ru.pelraro.channel.datalayer.serializers.SelectionsAdapter
import ru.pelraro.channel.datalayer.serializers.WhoisUserAdapter
import ru.pelraro.channel.objects.ApiResponse
import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.Images
import ru.pelraro.channel.objects.Pixel
import ru.pelraro.channel.objects.PreviewImages
import ru.pelraro.channel.objects.auth.Source
import ru.pelraro.channel.objects.authorization.HotFlag
import ru.pelraro.channel.objects.reactions.Reaction
import ru.pelraro.channel.objects.video.Selections
import ru.pelraro.channel.presentationlayer.models.DiscommendVideoViewModel
import ru.pelraro.channel.presentationlayer.models.FeedbackViewModel
import ru.pelraro.channel.presentationlayer.models.OpenMainViewModel
import ru.pelraro.channel.presentationlayer.models.PlaylistViewModel
import ru.pelraro.channel.presentationlayer.models.VideoPreferencesViewModel

/**
 * View models declared with `viewModel` are tied to the lifecycle of the screen that requests
 * them. A configuration change reuses the same instance.
 */
val handheldModule = module {
    viewModel { OpenMainViewModel() }
    viewModel { PlaylistViewModel() }
    viewModel { DiscommendVideoViewModel() }
    viewModel { VideoPreferencesViewModel() }
    viewModel { FeedbackViewModel() }

    // Because this is a `factory`, every request for an `ExoPlayerHandler` resolves a new builder
    // from the `createOkHttpBuilder` factory below. The interceptors added in
    // `createExoPlayerHandler` therefore go onto that request's builder.
    factory {
        createExoPlayerHandler(
            context = get(),
            clientContext = get(),
            builder = get(),
            userAgent = getProperty("assembly.property.useragent")
        )
    }

    factory { createGson() }
    factory {
        VideoAdvertiseHandler(
            context = get(),
            factory = get())
    }
    // The `ApiManager` is a `single`, so all callers share one instance and one copy of the
    // dependencies it was built with.
    single { ApiManager(mClientContext = get(), mHandler = get(), mApi = get()) }
    factory { createOkHttpBuilder() }
    // The profile provider reads from the named store "CONTEXT", and a new provider is built on
    // each resolution.
    factory<ProfileProvider> { StoredProfileProvider(namedStore("CONTEXT")) }
    // Built once, so the base URL is taken from clientContext.sourceId at first resolution
    // and is not refreshed later.
    single { createChannelApi(get(), get(), get(), getProperty("assembly.property.useragent")) }
    // Only the first configured `Source` is exposed. An empty "assembly.property.sources" list
    // makes `first()` throw `NoSuchElementException` when this is resolved.
    factory { getProperty<List<Source>>("assembly.property.sources").first() }
    // This definition is parameterized: callers pass the preference file name through
    // `parametersOf`. The `bind` also lets it be resolved as `KeyValueStorage`.
    factory { (prefName: String) -> createPreferences(context = get(), name = prefName) } bind KeyValueStorage::class
    factory { get<Context>().getSystemService(Context.AUDIO_SERVICE) as AudioManager }
}

/**
 * Mutates the supplied builder rather than copying it, so the caller's builder carries these
 * interceptors afterwards.
 */
fun createExoPlayerHandler(
    context: Context,
    clientContext: ClientContext,
    builder: OkHttpClient.Builder,
    userAgent: String
): ExoPlayerHandler {
    // OkHttp runs application interceptors in the order they are added. For each outgoing request,
    // the Pulsar headers interceptor sees it first and the features interceptor sees it last.
    builder.addInterceptor(PulsarHeadersInterceptor(clientContext, userAgent))
    builder.addInterceptor(LocalTimeInterceptor())
    builder.addInterceptor(StreamIdInterceptor(clientContext))
    builder.addInterceptor(FeaturesInterceptor())

    return ExoPlayerHandler(context, builder)
}
