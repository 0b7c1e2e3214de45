/*
 * Looks up the recycler's shimmer placeholder widget in the holder's root on each call, throwing
 * when it is absent.
 */
package ru.pelraro.channel.presentationlayer.fragments

import ru.pelraro.channel.R
import ru.pelraro.channel.presentationlayer.widgets.ShimmerWidget

internal class RecyclerShimmerLookup(private val holder: AbstractVideoFragment<*>.ViewHolder) :
    () -> ShimmerWidget {
  override fun invoke(): ShimmerWidget = holder.rootView.findViewById(R.id.recycler_shimmer)!!
}
