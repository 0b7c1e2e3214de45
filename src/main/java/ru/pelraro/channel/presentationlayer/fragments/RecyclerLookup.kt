/*
 * Finds the holder's recycler view by id on each call; throws if the root view lacks it.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.R

internal class RecyclerLookup(private val holder: AbstractVideoFragment<*>.ViewHolder) :
    () -> RecyclerView {
  override fun invoke(): RecyclerView = holder.rootView.findViewById(R.id.recycler)!!
}
