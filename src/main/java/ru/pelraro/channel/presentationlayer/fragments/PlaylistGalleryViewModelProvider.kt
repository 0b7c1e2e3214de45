package ru.pelraro.channel.presentationlayer.fragments

import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.Qualifier
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.model.PlaylistGalleryViewModel

class PlaylistGalleryViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any)?,
) : () -> PlaylistGalleryViewModel {
  /**
   * Scoped to owner itself, not to an activity, so this instance is not shared across fragments.
   */
  override fun invoke(): PlaylistGalleryViewModel =
      owner.getViewModel(PlaylistGalleryViewModel::class, qualifier, parameters)
}
