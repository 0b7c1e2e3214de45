package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.R
import ru.pelraro.channel.features.playlist_gallery.presentationlayer.widgets.BottomPanelPlaylistGalleryWidget

internal class LandscapeGalleryWidgetLookup(private val holder: AbstractVideoFragment<*>.ViewHolder) :
    () -> BottomPanelPlaylistGalleryWidget {
  /**
   * Looks the view up in the holder's root on every call.
   */
  override fun invoke(): BottomPanelPlaylistGalleryWidget =
      holder.rootView.findViewById(R.id.bottom_sheet)!!
}
