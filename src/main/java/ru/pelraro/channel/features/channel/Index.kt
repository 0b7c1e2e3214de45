/*
 * Koin module that wires the channel feature's providers and view models. Factory entries build a
 * new instance on each request, while the banner provider is created once and shared; constructor
 * dependencies are resolved by type through get().
 */
package ru.pelraro.channel.features.channel

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.pelraro.channel.businesslayer.providers.ChannelBannerProvider
import ru.pelraro.channel.businesslayer.providers.ChannelFactory
import ru.pelraro.channel.businesslayer.providers.ChannelItemProvider
import ru.pelraro.channel.businesslayer.providers.ChannelListProvider
import ru.pelraro.channel.businesslayer.providers.ChannelProvider
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.presentationlayer.models.ChannelViewModel
import ru.pelraro.channel.presentationlayer.models.PseudoCategoryViewModel
import ru.pelraro.channel.presentationlayer.models.SeasonViewModel

val indexModule = module {

    factory { ChannelListProvider(get(),get(),get()) }

    factory { ChannelProvider(get(),get(),get()) }

    // Parameterised factory: the caller must supply the Channel when injecting, for example
    // through parametersOf.
    factory { (channel: Channel) -> ChannelItemProvider(get(), get(), channel,get()) }

    factory { ChannelFactory() }

    // Explicit type arguments make Koin look up the OkHttpClient.Builder and GsonBuilder
    // definitions by those exact types.
    single { ChannelBannerProvider(get<OkHttpClient.Builder>(), get<GsonBuilder>(), get()) }

    viewModel { ChannelViewModel() }

    // The category and serial screens' models, which no other module declares.
    viewModel { PseudoCategoryViewModel() }

    viewModel { SeasonViewModel() }
}
