/*
 * Fetches the swipe-to-refresh layout from the holder's root view at each call; a missing view
 * throws.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.pelraro.channel.R

internal class RefresherLookup(private val holder: AbstractVideoFragment<*>.ViewHolder) :
    () -> SwipeRefreshLayout {
  override fun invoke(): SwipeRefreshLayout = holder.rootView.findViewById(R.id.refresher)!!
}
