/*
 * Bottom sheet that shows a list supplied by the opening screen, fully expanded, with a title and
 * an item count. The adapter and the optional impression tracker are plain fields handed over by
 * the secondary constructor. onViewCreated binds them to the recycler and onDestroyView unbinds
 * them. Without an adapter, the dialog dismisses itself instead of drawing.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.AbstractAdapter
import ru.pelraro.channel.presentationlayer.widgets.misc.ImpressionTracker

class VideoListDialog() : BaseBottomDialog() {

  private var adapter: AbstractAdapter? = null
  private var impressionTracker: ImpressionTracker<PlaylistItem>? = null

  /**
   * The title goes in the arguments; the list and its tracker belong to the screen that opens the
   * dialog and cannot, so a dialog re-created without them closes itself.
   */
  constructor(titleRes: Int, adapter: AbstractAdapter, impressionTracker: ImpressionTracker<PlaylistItem>?) : this() {
    arguments = bundleOf(ARG_TITLE to titleRes)
    this.adapter = adapter
    this.impressionTracker = impressionTracker
  }

  /**
   * Each view is found on first access and then cached, so none may be read before the layout is
   * inflated.
   */
  protected val mTitle by lazy {
    findView(this, R.id.title) as TextView
  }

  protected val mRecycler by lazy {
    findView(this, R.id.recycler) as RecyclerView
  }

  private val mCounter by lazy {
    findView(this, R.id.playlist_counter) as TextView
  }

  private val mCountPattern by lazy {
    getString(R.string.caption_playlist_count_pattern)
  }

  /**
   * Expands the sheet so the list gets its full height instead of opening collapsed.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    (dialog as BottomSheetDialog)
      .behavior
      .state = BottomSheetBehavior.STATE_EXPANDED
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflateLayout(this, inflater, container, R.layout.content_video_list)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A null adapter means the no-argument constructor was used, as on re-creation, so the dialog
    // closes before touching any view.
    val adapter = adapter ?: return dismissSafely()
    adapter.setTheme(view.context.theme)
    mTitle.setText(requireArguments().getInt(ARG_TITLE))
    // The count is read only once, here, so later changes to the adapter's items do not update the
    // caption.
    mCounter.text = String.format(mCountPattern, adapter.itemCount)
    mRecycler.layoutManager = LinearLayoutManager(requireContext())
    mRecycler.adapter = adapter
    impressionTracker?.attach(mRecycler)

  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The tracker is detached first, while the recycler still holds the adapter. Clearing the
    // adapter then drops the recycler's reference to it, since the adapter belongs to the opening
    // screen.
    impressionTracker?.detach(mRecycler)
    mRecycler.adapter = null
  }

  companion object {
    private const val ARG_TITLE = "title"
  }
}
