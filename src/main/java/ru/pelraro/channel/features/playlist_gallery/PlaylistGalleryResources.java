/*
 * Exposes two int ids assigned in the static block, so unlike initialized finals they are not
 * compile-time constants inlined into callers.
 */
package ru.pelraro.channel.features.playlist_gallery;

/**
 * Array resource ids of the playlist_gallery feature.
 */
public final class PlaylistGalleryResources {

   public static final int caption_gallery_movie_array;

   public static final int caption_gallery_trailer_array;

   static {
      caption_gallery_movie_array = 2130903041;
      caption_gallery_trailer_array = 2130903042;
   }
}
