package ru.pelraro.channel.presentationlayer.widgets.misc

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder

/**
 * Reports items of an attached RecyclerView that stay more than visibilityThreshold visible for
 * timeoutMillis. Each scroll, setOffsets, refresh or clearTasks call runs processVisibility, which
 * measures every child against the RecyclerView's bounds and collects the items whose fraction
 * passes the threshold. updateTasks then cancels tasks for items no longer visible and schedules
 * one on the shared Timer for each newly visible item. A fired task posts to the main thread and
 * invokes the callback only if its item is still in tasksMap. Nothing is measured until attach
 * sets recyclerView.
 */
class ImpressionTracker<T>(
        private val visibilityThreshold: Float = .7f,
        private val timeoutMillis: Long = TimeUnit.SECONDS.toMillis(1),
        private val callback: (T) -> Unit
) : RecyclerView.OnScrollListener() {

    private var recyclerView: RecyclerView? = null
    /**
     * Keys are the items themselves, held weakly, so an entry also disappears once its item is
     * garbage-collected. A fired task stays in the map, so an item is reported at most once until
     * it leaves the visible set and comes back.
     */
    private val tasksMap: WeakHashMap<Any, TimerTask> = WeakHashMap()
    private val timer = Timer()
    /**
     * A value of -1 in both offsets means no custom offsets are set.
     */
    private var offsetTop: Int = -1
    private var offsetBottom: Int = -1
    private val visibleItems = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
    private val parentRect = Rect()
    private val childRect = Rect()

    fun setOffsets(top: Int, bottom: Int) {
        offsetTop = top
        offsetBottom = bottom
        processVisibility()
    }

    fun refresh() {
        processVisibility();
    }

    fun getCallback(): (T) -> Unit {
        return callback
    }

    protected fun getTasksMap(): WeakHashMap<Any, TimerTask> = tasksMap

    fun clearTasks() {
        // Cancels every pending timer, then refresh schedules fresh ones for whatever is visible
        // now, restarting their countdowns.
        tasksMap.values.forEach { it.cancel() }
        tasksMap.clear()
        refresh()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        processVisibility()
    }

    fun detach(recyclerView: RecyclerView) {
        this.recyclerView = null
        recyclerView.removeOnScrollListener(this)
    }

    protected fun processVisibility() {
        val recyclerView = recyclerView ?: return
        parentRect.set(recyclerView.left, recyclerView.top, recyclerView.right, recyclerView.bottom);

        val customOffsets = offsetTop != -1 || offsetBottom != -1

        if (customOffsets) {
            parentRect.bottom -= offsetTop
        }

        visibleItems.clear()

        recyclerView.childCount.let { childCount ->
            repeat(childCount) {
                val child: View? = recyclerView.getChildAt(it)
                if (child != null) {
                    val itemKey = getItemKey(recyclerView, child)
                    if (itemKey != null) {
                        when {
                            customOffsets -> {
                                // With custom offsets, parentRect.bottom was reduced by offsetTop
                                // and each child is shifted down by offsetBottom. Otherwise the
                                // child is shifted by the RecyclerView's top, so both rects are
                                // measured from the same origin.
                                childRect.set(child.left, child.top + offsetBottom, child.right, child.bottom + offsetBottom)
                            }

                            else -> {
                                childRect.set(child.left, child.top + parentRect.top, child.right, child.bottom + parentRect.top)
                            }
                        }

                        val childRectArea = childRect.height() * childRect.width()
                        // For a child at (0,100,200,300) inside a parent at (0,0,200,1000), both
                        // factors are -200, giving 40000 over an area of 40000. That is a fraction
                        // of 1.0, which passes the 0.7 default.
                        val visibleRectArea = (max(childRect.left, parentRect.left) - min(child.right, parentRect.right)) * (max(childRect.top, parentRect.top) - min(childRect.bottom, parentRect.bottom))
                        val visibleFraction = visibleRectArea.toFloat() / childRectArea

                        if (visibleFraction > visibilityThreshold) {
                            visibleItems.add(itemKey)
                        }
                    }
                }
            }
        }

        updateTasks(visibleItems)

    }

    fun getItemKey(recyclerView: RecyclerView, child: View): Any? {
        return (recyclerView.getChildViewHolder(child) as? ItemViewHolder<*>)?.getItem()
    }

    protected fun updateTasks(listOfVisibleItems: Set<Any>) {

        (tasksMap.keys subtract listOfVisibleItems).forEach { item ->
            tasksMap.remove(item)?.cancel()
        }

        (listOfVisibleItems subtract tasksMap.keys).forEach { item ->
            val timerTask = object : TimerTask() {
                // Runs on the Timer thread. The tasksMap check at fire time suppresses tasks whose
                // item has since left the map.
                override fun run() {
                    CoroutineScope(Dispatchers.Main).launch {
                        @Suppress("UNCHECKED_CAST")
                        val typedItem = item as? T
                        try {
                            if (typedItem != null && tasksMap.contains(item)) {
                                getCallback().invoke(typedItem)
                            }
                        } catch (ignore: ClassCastException) {
                            // ignore
                        }
                    }
                }
            }
            tasksMap[item] = timerTask
            // All items share one Timer.
            timer.schedule(timerTask, timeoutMillis)
        }

    }

    fun attach(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(this)
    }

}
