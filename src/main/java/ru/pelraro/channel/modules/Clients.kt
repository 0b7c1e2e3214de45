/*
 * Builds the pieces that the Koin modules wire together: a configured Gson builder, an OkHttp
 * builder, the shared ClientContext, preference and file stores, and the Retrofit API client.
 * createChannelApi ties them together. It adds its interceptors to the OkHttp builder it is given,
 * freezes that builder with build(), then builds the Gson instance from the Gson builder. The
 * ClientContext it receives goes both into the base URL and into two interceptors. That context is
 * filled in partly later: the advertising id may arrive only after requests have begun.
 */
package ru.pelraro.channel.modules

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.io.File
import java.net.CookieManager
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.ProfileProvider
import ru.pelraro.channel.datalayer.interceptors.ApiStatusTracker
import ru.pelraro.channel.datalayer.interceptors.FeaturesInterceptor
import ru.pelraro.channel.datalayer.interceptors.LocalTimeInterceptor
import ru.pelraro.channel.datalayer.interceptors.PulsarHeadersInterceptor
import ru.pelraro.channel.datalayer.interceptors.StreamIdInterceptor
import ru.pelraro.channel.datalayer.preferences.FileStorage
import ru.pelraro.channel.datalayer.preferences.KeyValueStorage
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.datalayer.preferences.ResourceStorage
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

// The clients and stores that the Koin modules build (moved here from HandheldCommonModule.kt).

fun createGson(): GsonBuilder {
    // Lenient parsing accepts JSON that strict Gson would reject. Each registered adapter handles
    // only the exact class it is keyed by.
    val gson = GsonBuilder()
    with(gson) {
        setLenient()
        registerTypeAdapter(List::class.java, ListAdapter())
        registerTypeAdapter(Reaction::class.java, ReactionAdapter())
        registerTypeAdapter(ApiResponse::class.java, ApiResponseSerializer())
        registerTypeAdapter(Images::class.java, ImagesAdapter())
        registerTypeAdapter(PreviewImages::class.java, PreviewImagesAdapter())
        registerTypeAdapter(Category::class.java, CategoryAdapter())
        registerTypeAdapter(HotFlag::class.java, WhoisUserAdapter())
        registerTypeAdapter(Selections::class.java, SelectionsAdapter())
        registerTypeAdapter(Pixel::class.java, PixelAdapter())
    }
    // Returns the builder, not a Gson, so callers can register more adapters before create().
    return gson
}

/**
 * Each call makes a fresh CookieManager, so cookies are kept in memory per built client and are
 * lost when the process dies.
 */
fun createOkHttpBuilder(): OkHttpClient.Builder {
    val okHttpBuilder = OkHttpClient.Builder()
    // A connection must open within 5 s. Each later read or write may then wait 10 s, so a slow
    // response can take longer than 15 s in total.
    okHttpBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS)
    okHttpBuilder.writeTimeout(10000, TimeUnit.MILLISECONDS)
    okHttpBuilder.readTimeout(10000, TimeUnit.MILLISECONDS)
    okHttpBuilder.cookieJar(JavaNetCookieJar(CookieManager()))
    return okHttpBuilder
}

fun createClientContext(
    context: Context,
    preferences: PreferencesStorage,
    profileFactory: ProfileProvider,
    source: Source,
    loadAdvertisingId: Boolean
): ClientContext {
    val clientContext = ClientContext(preferences, source, context)

    // The profile is copied once here. A later change in ProfileProvider reaches this context only
    // if profile is the same mutable object.
    clientContext.profile = profileFactory.profile

    // Until the background lookup sets gaid, requests carry whatever gaid the context held before.
    // When loadAdvertisingId is false, it is never set here.
    if (loadAdvertisingId) {
        // The advertising id lookup is done off the calling thread
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                clientContext.gaid = adInfo.id
            } catch (e: Throwable) {
                // Any failure, including a missing Play services library, is only logged, and gaid
                // keeps its earlier value.
                e.printStackTrace()
            }
        }
    }
    return clientContext
}

/**
 * MODE_PRIVATE keeps the file readable by this app only. Values go through a plain Gson without
 * the API adapters, so stored objects use default field mapping.
 */
fun createPreferences(context: Context, name: String): PreferencesStorage {
    val parser = GsonBuilder().create()
    val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    return PreferencesStorage(prefs, parser)
}

fun createChannelApi(
    gson: GsonBuilder,
    okHttpBuilder: OkHttpClient.Builder,
    clientContext: ClientContext,
    userAgent: String
): IChannelApi {
    // This builder is private to the API client, so ApiStatusTracker is given only to it and not
    // to the one createExoPlayerHandler receives.
    okHttpBuilder.addInterceptor(PulsarHeadersInterceptor(clientContext, userAgent))
    // Application interceptors run in the order added. ApiStatusTracker therefore sees each
    // request after the four before it have changed it, and it sees the response before they do.
    okHttpBuilder.addInterceptor(LocalTimeInterceptor())
    okHttpBuilder.addInterceptor(StreamIdInterceptor(clientContext))
    okHttpBuilder.addInterceptor(FeaturesInterceptor())
    okHttpBuilder.addInterceptor(ApiStatusTracker())

    // Retrofit rejects a base URL that does not end in '/', so sourceId must be a full URL with a
    // trailing slash or this throws while the module is built.
    return Retrofit.Builder()
        .baseUrl(clientContext.sourceId)
        .client(okHttpBuilder.build())
        .addConverterFactory(GsonConverterFactory.create(gson.create()))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(IChannelApi::class.java)
}

/**
 * The named preferences file that the PreferencesStorage factory of handheldModule gives.
 */
fun Scope.namedStore(name: String): PreferencesStorage = get { parametersOf(name) }

/**
 * A JSON file store under the app's files directory, one file a key.
 */
fun dataStore(context: Context, name: String): KeyValueStorage =
    FileStorage(File(context.filesDir, name), GsonBuilder().create())

/**
 * The read-only store of problem lists, shipped as raw resources.
 */
fun problemsStorage(context: Context): KeyValueStorage = ResourceStorage(context, GsonBuilder().create())
