/*
 * Declares the Koin module that tells the dependency container how to build the app's view models,
 * managers, providers and handlers, and hands it out through getIndexModule. A single entry gives
 * one shared instance per container, a factory entry a new instance on every request, and a
 * viewModel entry an instance kept by the requesting screen's ViewModelStore. Each get() resolves
 * its argument by type, so every such type must be declared in a loaded module before first use,
 * or Koin fails at resolution time. Several entries call AppComponent or AssemblyHolder directly,
 * so those must be ready before such an entry is first resolved.
 */
package ru.pelraro.channel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.pelraro.channel.businesslayer.handlers.ApplicationStateHandler
import ru.pelraro.channel.businesslayer.handlers.BackgroundPlayControl
import ru.pelraro.channel.businesslayer.handlers.BackgroundPlayHandler
import ru.pelraro.channel.businesslayer.handlers.ErrorHandler
import ru.pelraro.channel.businesslayer.handlers.ResourceHandler
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.businesslayer.handlers.ViewFinder
import ru.pelraro.channel.businesslayer.managers.EfirManager
import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.managers.IdleTimeoutManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.SettingsManager
import ru.pelraro.channel.businesslayer.managers.ShareManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.managers.TrackManager
import ru.pelraro.channel.businesslayer.managers.trackers.TrackerProvider
import ru.pelraro.channel.businesslayer.managers.triggers.TinderBannerTrigger
import ru.pelraro.channel.businesslayer.mediasession.MediaSessionManager
import ru.pelraro.channel.businesslayer.providers.AndroidAutoProvider
import ru.pelraro.channel.businesslayer.providers.BaseProvider
import ru.pelraro.channel.businesslayer.providers.CategoryProvider
import ru.pelraro.channel.businesslayer.providers.DiscoveryProvider
import ru.pelraro.channel.businesslayer.providers.EfirProvider
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.businesslayer.providers.PincodeProvider
import ru.pelraro.channel.businesslayer.providers.ProfilesProvider
import ru.pelraro.channel.businesslayer.providers.SerialFactory
import ru.pelraro.channel.businesslayer.providers.SerialItemProvider
import ru.pelraro.channel.businesslayer.providers.SeriesListProvider
import ru.pelraro.channel.businesslayer.providers.SeriesProvider
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createPreferences as createStore
import ru.pelraro.channel.modules.dataStore
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.models.AccountViewModel
import ru.pelraro.channel.presentationlayer.models.ChannelVideoModel
import ru.pelraro.channel.presentationlayer.models.EfirViewModel
import ru.pelraro.channel.presentationlayer.models.FavouriteListViewModel
import ru.pelraro.channel.presentationlayer.models.LoginViewModel
import ru.pelraro.channel.presentationlayer.models.MainViewModel
import ru.pelraro.channel.presentationlayer.models.PseudoCategoryViewModel
import ru.pelraro.channel.presentationlayer.models.SeasonViewModel
import ru.pelraro.channel.presentationlayer.models.SeasonInfoViewModel
import ru.pelraro.channel.presentationlayer.models.SerialViewModel
import ru.pelraro.channel.presentationlayer.models.SettingsViewModel
import ru.pelraro.channel.presentationlayer.models.SplashViewModel
import ru.pelraro.channel.features.feedback.presentationlayer.models.SupportViewModel
import ru.pelraro.channel.presentationlayer.models.VideoViewModel

/**
 * Private, so other code reaches this module only through getIndexModule.
 */
private val indexModule: Module = module {


    viewModel { VideoViewModel() }

    viewModel { EfirViewModel() }

    viewModel { AccountViewModel() }

    viewModel { FavouriteListViewModel() }

    viewModel { SeasonInfoViewModel() }

    viewModel { SplashViewModel() }

    viewModel { ChannelVideoModel() }

    viewModel { LoginViewModel() }

    viewModel { MainViewModel() }

    // The screens' view models that no other module declares.
    viewModel { SupportViewModel() }

    viewModel { SerialViewModel() }

    viewModel { SettingsViewModel() }


    // A factory, so every injection of ErrorHandler calls AppComponent.get().errorHandler() again
    // instead of caching the first result.
    factory<ErrorHandler> {
        AppComponent.get().errorHandler()
    }

    single {
        // The first argument comes from namedStore keyed "MediaManager"; the other three are
        // resolved by type from the container.
        MediaManager(namedStore("MediaManager"), get(), get(), get())
    }

    // Bound as BaseProvider with override = true, so it replaces an earlier BaseProvider
    // definition instead of failing on the duplicate; asking for PincodeProvider by its own type
    // finds nothing here.
    factory<BaseProvider>(override = true) { PincodeProvider(get(), namedStore("PincodeProvider")) }

    single { MediaSessionManager(get()) }

    // The fifth argument is always false for the app-wide instance.
    single { TrackManager(get(), get(), get(), get(), false) }

    // The bound type is whatever createClientContext returns; it is built once, with the store
    // keyed "CONTEXT" and a final argument of true.
    single { createClientContext(get(), namedStore("CONTEXT"), get(), get(), true) }

    // Uses the same AppComponent notifier that is later bound as SoftwareKeyboardHandler.
    single { SystemManager(get(), AppComponent.get().notifier()) }

    single { ShareManager() }

    // Bound only as TrackManager.TrackerProvider2, so asking Koin for TrackerProvider by its own
    // type does not resolve this instance.
    single<TrackManager.TrackerProvider2> { TrackerProvider(get()) }

    single { LoginProvider(namedStore("LoginProvider")) }

    single { SeriesListProvider(get(), get()) }

    // Unlike the namedStore entries, this store comes from createPreferences, which takes a
    // container-resolved first argument plus the name.
    single { TinderBannerTrigger(createStore(get(), "TinderBannerTrigger")) }

    single { FeatureManager(get()) }

    single { SettingsManager() }

    factory { ProfilesProvider() }

    factory { DiscoveryProvider(get(), get(), get(), get()) }

    // One live-TV guide per app: the manager keeps the chosen channel, the provider its data.
    single { EfirProvider(get(), get(), get()) }

    single { EfirManager() }

    factory<ViewFinder> { ResourceHandler(get()) }

    // A parameterised factory: callers must pass the SeasonInfo, e.g. get { parametersOf(info) },
    // and each call builds a provider for that season; resolving without the parameter fails.
    factory { (info: SeasonInfo) -> SerialItemProvider(get(), get(), info, get()) }

    factory { SerialFactory() }

    factory { SeriesProvider(get(), get(), get()) }

    single { ThemesProvider() }

    // override = true lets this replace another CategoryProvider definition; each request gets a
    // fresh provider over the data store at "/categories".
    factory<CategoryProvider>(override = true) { CategoryProvider(get(), get(), dataStore(get(), "/categories")) }

    factory { AndroidAutoProvider(get()) }

    // The handlers the assembly makes before Koin starts, one per process.
    single<ApplicationStateHandler> { AssemblyHolder.getAssembly().applicationState }

    single<SoftwareKeyboardHandler> { AppComponent.get().notifier() }

    // One BackgroundPlayHandler per container, handed out only as BackgroundPlayControl.
    single<BackgroundPlayControl> { BackgroundPlayHandler(get()) }

    single { IdleTimeoutManager() }

}

/**
 * Returns the same module object on every call, so loading it twice gives the container the same
 * definitions again.
 */
fun getIndexModule(): Module = indexModule
