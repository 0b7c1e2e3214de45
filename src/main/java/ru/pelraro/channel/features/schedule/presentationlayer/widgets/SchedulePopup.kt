/*
 * Presents schedule items in a focusable popup window whose content holds a ScheduleDetailsWidget,
 * and turns the widget's clicks into ActionListener calls. An item click reports the item's
 * playlist item as selected and closes the popup. A menu click first reports onItemMenuOpen, then
 * opens a PopupMenu anchored to the clicked view whose like, dislike and favorites entries map to
 * the matching listener methods. Callers open it with show, which positions the window and then
 * fills the list.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.widgets

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.PopupWindow
import ru.pelraro.channel.features.schedule.R
import ru.pelraro.channel.features.schedule.objects.ScheduleItem
import ru.pelraro.channel.objects.video.PlaylistItem

class SchedulePopup(context: Context, val listener: ActionListener) :
    PopupWindow(
        LayoutInflater.from(context).inflate(R.layout.content_schedule_details, null, false),
        context.resources.getDimensionPixelSize(R.dimen.details_menu_width),
        context.resources.getDimensionPixelSize(R.dimen.details_menu_height),
        true
    ) {
    /**
     * The inflated content layout must contain a ScheduleDetailsWidget with id widget; otherwise
     * construction fails on the non-null assertion.
     */
    private val detailsWidget: ScheduleDetailsWidget = contentView.findViewById(R.id.widget)!!

    init {
        animationStyle = R.style.PopupWindowAnim

        detailsWidget.listener = object : ScheduleDetailsWidget.Listener {
            override fun onItemClick(scheduleItem: ScheduleItem) {
                listener.onItemSelected(scheduleItem.detailedPlaylistItem.playlistItem)
                dismiss()
            }

            override fun onMenuClick(scheduleItem: ScheduleItem, view: View) {
                listener.onItemMenuOpen()
                showItemMenu(scheduleItem.detailedPlaylistItem.playlistItem, view)
            }
        }

        // A click that reaches the content root itself closes the popup.
        contentView.setOnClickListener { dismiss() }
    }

    fun showItemMenu(playlistItem: PlaylistItem, view: View) {
        val context = contentView.context
        PopupMenu(context, view).apply {
            inflate(R.menu.schedule_item_menu)
            setOnMenuItemClickListener {
                // Returning true marks the entry as handled; any other id returns false so the
                // menu treats the click as unhandled.
                when (it.itemId) {
                    R.id.like -> listener.onLike(playlistItem)
                    R.id.dislike -> listener.onDislike(playlistItem)
                    R.id.add_favorites -> listener.onAddToFavorites(playlistItem)
                    else -> return@setOnMenuItemClickListener false
                }

                true
            }
        }.show()
    }

    fun show(scheduleItems: List<ScheduleItem>, view: View) {
        // getLocationInWindow fills [x, y] with the view's top-left corner in window coordinates,
        // and with NO_GRAVITY the popup's top-left is placed exactly there, so it opens over the
        // anchor.
        val point = IntArray(2)
        view.getLocationInWindow(point)
        showAtLocation(view, Gravity.NO_GRAVITY, point[0], point[1])

        // Items are submitted after the window is shown; the widget then scrolls to the current
        // item once the list is committed.
        detailsWidget.setPlaylistItems(scheduleItems)
    }

    interface ActionListener {
        fun onItemMenuOpen()
        fun onLike(playlistItem: PlaylistItem)
        fun onAddToFavorites(playlistItem: PlaylistItem)
        fun onItemSelected(playlistItem: PlaylistItem)
        fun onDislike(playlistItem: PlaylistItem)
    }
}
