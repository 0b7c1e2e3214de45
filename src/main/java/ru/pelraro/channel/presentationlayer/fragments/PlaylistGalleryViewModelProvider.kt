/*
 * Resolves the playlist gallery view model through Koin, stored in the given owner, so callers
 * passing the same owner get the same instance.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.model.PlaylistGalleryViewModel

class PlaylistGalleryViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> PlaylistGalleryViewModel {
  /**
   * Qualifier and parameters pass through unchanged; null selects the default definition with no
   * parameters.
   */
  override fun invoke(): PlaylistGalleryViewModel =
      owner.getViewModel(PlaylistGalleryViewModel::class, qualifier, parameters)
}
