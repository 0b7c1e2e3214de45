/*
 * Declares three Koin singletons for sign-in, each resolving its other dependencies through get(),
 * plus a Retrofit client for the mail OAuth API.
 */
package ru.pelraro.channel.modules

import android.content.Context

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.handlers.AuthorizationHandler
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IAuthMailApi
import ru.pelraro.channel.datalayer.interceptors.BasicAuthInterceptor

/**
 * Sign-in: the account, the sign-in SDKs, and the mail OAuth client, which authenticates itself
 * with the app's Basic credentials.
 */
val accountModule = module {
    // The second argument is the preferences file named AccountManager, which namedStore takes
    // from handheldModule's PreferencesStorage factory.
    single { AccountManager(get(), namedStore("AccountManager"), get(), get(), get()) }
    single { AuthorizationHandler(get(), get()) }
    single {
        val clientContext = get<ClientContext>()
        // A fresh builder from createOkHttpBuilder, so this client carries the Basic auth
        // interceptor but none of the channel API interceptors; the base URL is a string resource.
        Retrofit.Builder()
            .baseUrl(get<Context>().getString(R.string.mailru_oauth_url))
            .client(createOkHttpBuilder().addInterceptor(BasicAuthInterceptor(clientContext)).build())
            .addConverterFactory(GsonConverterFactory.create(createGson().create()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(IAuthMailApi::class.java)
    }
}
