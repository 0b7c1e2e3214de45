/*
 * Registers the search feature's Koin definitions. Each nested object is a definition function
 * that turns a Scope into one component and ignores its DefinitionParameters, and invoke binds
 * them to a Module with a lifetime. Dependencies are pulled from the same scope with get, so
 * ApiManager, IChannelApi, Context and the getApiClient targets must be declared in some loaded
 * module before these are first resolved.
 */
package ru.pelraro.channel.features.search

import android.content.Context
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.businesslayer.managers.SearchHistoryManager
import ru.pelraro.channel.businesslayer.managers.SearchManager
import ru.pelraro.channel.businesslayer.managers.search.QueryRepository
import ru.pelraro.channel.businesslayer.providers.CategoryProvider
import ru.pelraro.channel.businesslayer.providers.SearchAvailability
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.modules.namedStore as getApiClient
import ru.pelraro.channel.modules.dataStore
import ru.pelraro.channel.presentationlayer.models.OpenSearchViewModel
import ru.pelraro.channel.presentationlayer.models.SearchFilterViewModel

object SearchModuleDeclaration : ( Module ) -> Unit {

    object OpenSearchViewModelFactory : Function2<Scope, DefinitionParameters, OpenSearchViewModel> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ) = OpenSearchViewModel()
    }

    object SearchFilterViewModelFactory : Function2<Scope, DefinitionParameters, SearchFilterViewModel> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ) = SearchFilterViewModel()
    }

    /**
     * SearchManager's only dependency is found by the type its constructor expects.
     */
    object SearchManagerFactory : Function2<Scope, DefinitionParameters, SearchManager> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        )  = SearchManager(scope.get())
    }

    /**
     * The dependency is looked up through getApiClient with the "SearchProvider" key, unlike the
     * "SearchRepository" key the history manager uses.
     */
    object SearchAvailabilityFactory : Function2<Scope, DefinitionParameters, SearchAvailability> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ): SearchAvailability  = SearchAvailability( scope.getApiClient("SearchProvider"))
    }

    object CategoryProviderFactory : Function2<Scope, DefinitionParameters, CategoryProvider> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ): CategoryProvider {
            // The declared types tell the generic get which definitions to look up.
            val apiManager : ApiManager = scope.get()
            val api : IChannelApi = scope.get()
            // Because this is registered with factory, dataStore is called with the "/categories"
            // path each time CategoryProvider is resolved.
            return CategoryProvider( apiManager, api, dataStore(scope.get<Context>(), "/categories") )
        }
    }

    object SearchHistoryManagerFactory : Function2<Scope, DefinitionParameters, SearchHistoryManager> {
        override operator fun invoke(
            scope: Scope,
            params: DefinitionParameters
        ) : SearchHistoryManager {
            return SearchHistoryManager(scope.getApiClient("SearchRepository"))
        }
    }

    /**
     * Koin resolves definitions lazily, so the order here does not decide which dependency is
     * built first.
     */
    override fun invoke(module: Module){
        module.apply {
            viewModel(definition = OpenSearchViewModelFactory)
            // SearchFragment's model: the search screen with category chips.
            viewModel(definition = SearchFilterViewModelFactory)
            // One SearchManager is shared by every consumer for the container's lifetime.
            single(definition = SearchManagerFactory)
            // Each get or inject builds a fresh instance.
            factory(definition = SearchAvailabilityFactory)
            factory(definition = CategoryProviderFactory)
            // The history manager is resolved through the QueryRepository type
            factory<QueryRepository>(definition = SearchHistoryManagerFactory)
        }
    }
}
