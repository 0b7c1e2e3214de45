/*
 * Renders one category row of the schedule: its title, a tinted background whose drawable level
 * shows progress, and a time label that is hidden for items before the current one and dimmed for
 * items after it. Clicks and long clicks on the whole row go to the listener with the bound item,
 * and nothing is sent while no item is bound. updateProgress can be called again on its own to
 * refresh the progress without a full rebind.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.adapters.holders

import android.view.View
import android.widget.TextView

import ru.pelraro.channel.features.schedule.ViewIds
import ru.pelraro.channel.features.schedule.objects.CategoryScheduleItem
import ru.pelraro.channel.presentationlayer.adapters.holders.ItemViewHolder
import ru.pelraro.channel.presentationlayer.widgets.setVisible
import ru.pelraro.channel.objects.video.Playlist

class CategoryScheduleHolder(
        val view: View,
        listener: CategoryScheduleListener?)
    : ItemViewHolder<CategoryScheduleItem>(view) {
    interface CategoryScheduleListener {
        fun onItemClick(item: CategoryScheduleItem)
        fun onItemLongClick(item: CategoryScheduleItem, view: View)
    }

    private val timeView = findView<TextView>(ViewIds.time)
    private val categoryView = findView<TextView>(ViewIds.category)

    init {
        view.setOnClickListener {
            data?.let { listener?.onItemClick(it) }
        }
        view.setOnLongClickListener {
            // Returns true (event consumed) whenever an item is bound, even with a null listener,
            // and false only when nothing is bound.
            data?.let { listener?.onItemLongClick(it, view); true } ?: false
        }
    }

    override fun bind(item: Any?) {
        super.bind(item)
        val item = data ?: return
        categoryView.text = item.title
        view.background.setTint(item.color)
        updateProgress()
        val positionState = item.positionState
        timeView.setVisible(positionState != Playlist.PositionState.BEFORE_CURRENT)
        // Only AFTER_CURRENT rows are dimmed to 0.4; BEFORE_CURRENT rows keep alpha 1 but have
        // their time hidden and its text left untouched.
        val alpha = when (item.positionState == Playlist.PositionState.AFTER_CURRENT) {
            true -> .4f
            false -> 1f
        }
        timeView.alpha = alpha
        categoryView.alpha = alpha
        if (positionState != Playlist.PositionState.BEFORE_CURRENT) {
            timeView.text = item.displayTime
        }
    }

    /**
     * Drawable levels run 0..10000, so a progress of 0.25 becomes level 2500.
     */
    fun updateProgress() {
        data?.let { item ->
            val progress = (item.getProgress() * 10000).toInt()
            // прогресс отображается уровнем фонового drawable
            view.background.level = progress + 1
            // Drawable reacts only to a changed level, so the level is first moved off and then
            // set to the progress itself.
            view.background.level = progress
        }
    }

    companion object
}
