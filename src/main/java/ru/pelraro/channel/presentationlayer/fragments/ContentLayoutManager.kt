/*
 * A linear layout manager that asks its video fragment to refresh the content holder after each
 * completed layout pass.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ContentLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean,
    private val fragment: AbstractVideoFragment<*>
) : LinearLayoutManager(context, orientation, reverseLayout) {
  override fun onLayoutCompleted(state: RecyclerView.State) {
    super.onLayoutCompleted(state)
    // Runs after super, so the fragment sees the finished layout.
    fragment.refreshContentHolder()
  }
}
