/*
 * Routes a swipe-to-refresh gesture to the fragment's onRefresh, passing along the layout that
 * triggered it.
 */
package ru.pelraro.channel.presentationlayer.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class SwipeRefreshForwarder(
    private val layout: SwipeRefreshLayout,
    private val fragment: AbstractVideoFragment
) : SwipeRefreshLayout.OnRefreshListener {
  override fun onRefresh() {
    fragment.onRefresh(layout)
  }
}
