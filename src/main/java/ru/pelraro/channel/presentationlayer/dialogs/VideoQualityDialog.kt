/*
 * Bottom sheet that lists the video qualities of the view model's current preferences in a grid,
 * lowest height first. Observing the current item keeps the list in step and closes the sheet once
 * no preferences remain. A problem label, shown for non-kid profiles, closes the sheet and hands
 * the current playlist item on. Both callbacks go to an IListener found the same way: the first
 * such sibling fragment under the parent, else the parent's activity. A tapped quality is reported
 * before the sheet is dismissed.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.pelraro.channel.R
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.objects.video.VideoPreferences
import ru.pelraro.channel.objects.video.VideoQuality
import ru.pelraro.channel.presentationlayer.adapters.VideoQualityAdapter
import ru.pelraro.channel.presentationlayer.fragments.lazyView
import ru.pelraro.channel.presentationlayer.models.VideoPreferencesViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.pelraro.channel.presentationlayer.widgets.extensions.gridLayoutManager

class VideoQualityDialog : BaseBottomDialog(), VideoQualityAdapter.Listener {
    protected val mRecycler: RecyclerView by lazyView {
        findView(R.id.recycler) as RecyclerView
    }

    protected val mAdapter: VideoQualityAdapter by lazyView {
        VideoQualityAdapter(layoutInflater, this)
    }

    protected val mProblem: TextView by lazyView {
        findView(R.id.problems) as TextView
    }

    protected val mViewModel: VideoPreferencesViewModel by viewModel()

    /**
     * Kept so that preferences set before the view exists can be shown once onViewCreated calls
     * showQualities.
     */
    private var preferences: VideoPreferences? = null

    interface IListener {
        fun onQualitySelected(quality: VideoQuality)
        fun onPlaylistItemSelected(playlistItem: PlaylistItem)
    }

    protected fun setPreferences(preferences: VideoPreferences?) {
        this.preferences = preferences
        showQualities(this.preferences)
    }

    protected fun showQualities(preferences: VideoPreferences?) {
        // Without a view nothing is drawn, and the stored preferences are shown later from
        // onViewCreated.
        if (view == null) {
            return
        }

        // Null preferences give an empty list, which clears the grid; sorting a copy leaves the
        // view model's list in its own order.
        val result = mutableListOf<VideoQuality>()
        preferences?.let { videoPreferences ->
            val videoQualityList = videoPreferences.videoQualityList.toMutableList()
            videoQualityList.sortWith(QUALITY_ORDER)

            result.addAll(videoQualityList)
        }

        mAdapter.submitList(result)
    }

    override fun getTheme(): Int {
        return R.style.Theme_BottomSheetDialog_Fullscreen
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Opens fully expanded, and skipCollapsed makes a downward drag hide the sheet instead of
        // stopping at the collapsed height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflateLayout(inflater, container, R.layout.content_video_preferences)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRecycler.let {
            val spanCount = it.resources.getInteger(R.integer.video_preferences_columns_count)
            it.layoutManager = gridLayoutManager(requireContext(), spanCount)
            it.adapter = mAdapter
        }
        
        showQualities(preferences)
        
        // Every new current item re-reads the preferences from the view model rather than using
        // the emitted value, and null closes the sheet.
        mViewModel.currentItem.observe(viewLifecycleOwner, Observer {
            val preferences = mViewModel.getPreferences()
            if (preferences == null) {
                dismiss()
            } else {
                this@VideoQualityDialog.setPreferences(preferences)
            }
        })

        mViewModel.getProfileLiveData().observe(viewLifecycleOwner, Observer {
            ViewUtils.setVisible(mProblem, !it.isKid)
        })

        mProblem.setOnClickListener {
            // The sheet is dismissed before the listener is found and called, and currentItem must
            // hold a value here or the !! throws.
            dismiss()
            // The listener is a sibling fragment of the parent, otherwise the host activity
            val parent = parentFragment!!
            val listener = parent.childFragmentManager.fragments.firstOrNull { it is IListener } as IListener?
                ?: parent.activity as IListener
            listener.onPlaylistItemSelected(mViewModel.currentItem.value!!)
        }
    }

    override fun onQualityClick(view: View?, item: VideoQuality?) {
        // The listener is a sibling fragment of the parent, otherwise the host activity
        val parent = parentFragment!!
        val listener = parent.childFragmentManager.fragments.firstOrNull { it is IListener } as IListener?
            ?: parent.activity as IListener
        // item must be non-null. dismissSafely goes straight to dismissAllowingStateLoss, without
        // the navigation pop that dismiss tries.
        listener.onQualitySelected(item!!)

        dismissSafely()
    }

    class VideoQualityComparator : Comparator<VideoQuality> {
        override fun compare(o1: VideoQuality, o2: VideoQuality): Int {
            // Sorts ascending by height: 360 against 720 gives -360, so 360 comes first; sortWith
            // is stable, so equal heights keep their order.
            return o1.height - o2.height
        }
    }

    companion object {
        private val QUALITY_ORDER = VideoQualityComparator()
    }
}
