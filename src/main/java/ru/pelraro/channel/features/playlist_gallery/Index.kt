/*
 * Builds the Koin module for the playlist gallery, with a per-request PlaylistGalleryProvider and
 * a PlaylistGalleryViewModel.
 */
package ru.pelraro.channel.features.playlist_gallery

import android.content.Context
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.pelraro.channel.businesslayer.managers.ApiManager
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.playlist_gallery.businesslayer.provider.PlaylistGalleryProvider
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.model.PlaylistGalleryViewModel

fun getPlaylistGalleryModule(): Module = index

private val index = module {
    // ApiManager, IChannelApi and Context are not bound here, so another loaded module must supply
    // them or resolution fails.
    factory { PlaylistGalleryProvider(get<ApiManager>(), get<IChannelApi>(), get<Context>()) }

    viewModel { PlaylistGalleryViewModel() }

}
