package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.R
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets.BottomPanelPlaylistGalleryWidget

internal class LandscapeGalleryWidgetLookup(private val holder: AbstractVideoFragment.ViewHolder) :
    () -> BottomPanelPlaylistGalleryWidget {
  /**
   * requireView throws unless the fragment currently has a view, so call only while it exists.
   */
  override fun invoke(): BottomPanelPlaylistGalleryWidget =
      holder.fragment.requireView().findViewById(R.id.bottom_sheet)
}
