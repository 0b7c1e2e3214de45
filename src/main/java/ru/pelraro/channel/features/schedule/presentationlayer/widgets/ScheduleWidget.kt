/*
 * Displays schedule categories in a recycler, with a shimmer placeholder in its place while
 * categories are loading and none are available yet. Category clicks and long clicks from the
 * adapter go to an optional Listener read at click time. The adapter is created in init, while the
 * recycler and shimmer views are resolved lazily, so setCategories and rebindVisibleItems rely on
 * onFinishInflate having run. The skeleton image under the shimmer is filled with a repeating tile
 * pattern.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.widgets

import android.content.Context
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import ru.pelraro.channel.features.schedule.R
import ru.pelraro.channel.features.schedule.objects.CategoryScheduleItem
import ru.pelraro.channel.features.schedule.adapters.ScheduleItemAdapter
import ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders.CategoryScheduleHolder
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.presentationlayer.adapters.holders.lazyView
import ru.pelraro.channel.presentationlayer.widgets.drawables.PatternDrawable
import ru.pelraro.channel.presentationlayer.widgets.extensions.createLinearLayoutManager
import ru.pelraro.channel.presentationlayer.widgets.recycler.decorations.addDecorations
import ru.pelraro.channel.presentationlayer.widgets.setVisible

class ScheduleWidget(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {

    val recycler: RecyclerView
            by lazyView { findViewById<RecyclerView>(R.id.recycler)!! }

    val linearLayoutManager = context.createLinearLayoutManager(0)
    val shimmer: ShimmerFrameLayout by lazyView { findViewById<ShimmerFrameLayout>(R.id.shimmer)!! }
    val scheduleAdapter: ScheduleItemAdapter

    /**
     * Read at each click; while null, clicks and long clicks are ignored.
     */
    var listener: Listener? = null

    init {
        val inflater = LayoutInflater.from(context)
        val itemListener = object : ScheduleItemAdapter.ScheduleItemListener {
            override fun onItemClick(item: CategoryScheduleItem) {
                listener?.onCategoryClick(item)
            }

            // The adapter's long click is reported to the listener as onCategoryLongClick.
            override fun onItemLongClick(item: CategoryScheduleItem, view: View) {
                listener?.onCategoryLongClick(item, view)
            }
        }
        scheduleAdapter = ScheduleItemAdapter(inflater, itemListener)
    }

    /**
     * Refreshes progress on the holders now on screen without resubmitting the list; every
     * attached child holder must be a CategoryScheduleHolder, or the cast throws
     * ClassCastException.
     */
    fun rebindVisibleItems() {
        for (i in 0 until recycler.childCount) {
            val viewHolder = recycler.getChildViewHolder(recycler.getChildAt(i))
            (viewHolder as CategoryScheduleHolder).updateProgress()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        recycler.apply {
            layoutManager = linearLayoutManager
            adapter = scheduleAdapter

            setItemAnimator(null)
            addDecorations()
        }

        // The skeleton image must exist in the layout; its drawable wraps the shimmer pattern in a
        // PatternDrawable with REPEAT tiling, so the placeholder fills the view at any size.
        val skeleton: ImageView = findViewById(R.id.skeleton)!!
        val shimmer = ContextCompat.getDrawable(
            skeleton.context,
            R.drawable.shimmer_schedule_pattern
        )!!
        skeleton.setImageDrawable(PatternDrawable(shimmer, Shader.TileMode.REPEAT))
    }

    /**
     * Exactly one of shimmer and recycler is visible: true starts the animation and shows the
     * shimmer, false stops it and shows the list.
     */
    protected fun setShimmer(isShimmer: Boolean) {
        when {
            isShimmer -> shimmer.startShimmer()
            !isShimmer -> shimmer.stopShimmer()
        }

        setVisible(shimmer, isShimmer)
        setVisible(recycler, !isShimmer)
    }

    fun setCategories(categories: List<CategoryScheduleItem>, isLoading: Boolean = false) {
        // The scroll runs after the adapter commits the list, bringing the first CURRENT category
        // to the top with zero offset; for [other, other, CURRENT], position 2 becomes first.
        scheduleAdapter.submitList(categories, Runnable {
            // Scroll to the current item
            val index = categories.indexOfFirst { it.positionState == Playlist.PositionState.CURRENT }
            linearLayoutManager.scrollToPositionWithOffset(index, 0)
        })

        // The shimmer shows only for an empty list while loading: empty with isLoading true gives
        // the shimmer, while empty with isLoading false, or any non-empty list, gives the
        // recycler.
        setShimmer(categories.isEmpty() && isLoading)
    }

    interface Listener {
        fun onCategoryClick(item: CategoryScheduleItem)
        fun onCategoryLongClick(item: CategoryScheduleItem, view: View)
    }
}
