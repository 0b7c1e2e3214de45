/*
 * Keeps a linked list of playlist items with a current position, an anchor marking where
 * not-yet-reached items begin, a load state, the last error and an exhaustion flag. Navigation and
 * edits move currentIndex and only ever push the anchor forward. Most changes bump a
 * VersionCounter so observers can tell that contents or position changed. reset empties everything
 * and swaps in a fresh counter.
 */
package ru.pelraro.channel.objects.video

import java.util.LinkedList

open class Playlist {
    // Incremented on every change of the playlist contents or position
    class VersionCounter {
        var count = 0
            private set

        val lock: Any = Any()

        fun bump() {
            count++
        }
    }


    enum class States {
        idle, load, error
    }

    enum class PositionState {
        BEFORE_CURRENT, CURRENT, AFTER_CURRENT
    }
    private val items = LinkedList<PlaylistItem>()
    /**
     * Read-only view of the same LinkedList, so callers of getItems see later changes; indexed
     * access walks the list.
     */
    private val itemList: List<PlaylistItem> = items
    private var currentIndex = -1
    private var anchorIndex = -1
    private var exhausted = false
    private var error: Throwable? = null
    private var state: States = States.idle
    /**
     * reset replaces this object rather than bumping it, so code holding the old counter sees no
     * further bumps.
     */
    private var version = VersionCounter()

    fun getItemAt(index: Int?): PlaylistItem? {
        return if (index == null) null
        else if (index < 0 || itemList.size <= index) null
        else itemList[index]
    }

    fun getCurrentItem(): PlaylistItem? = if (currentIndex < 0 || itemList.size <= currentIndex) null else itemList[currentIndex]

    fun getUpcomingItems(limit: Int = itemList.size): List<PlaylistItem> = getItemRange(currentIndex + 1, limit)

    fun getCurrentIndex(): Int = this.currentIndex

    fun getError(): Throwable? = this.error

    fun getItems(): List<PlaylistItem> = itemList

    fun getVersion(): VersionCounter = this.version

    fun getState(): States = this.state

    fun hasNext(): Boolean = currentIndex < itemList.lastIndex

    fun hasPrevious(): Boolean = currentIndex > 0

    fun markIdle() {
        state = States.idle
    }

    fun isExhausted(): Boolean = exhausted

    /**
     * True when four or fewer positions remain from current to the end: size 10 with current 6
     * gives 4.
     */
    fun isNearEnd(): Boolean = size - currentIndex <= 4

    val isEmpty: Boolean
        get() = itemList.isEmpty()

    val isLoading: Boolean
        get() = state === States.load

    val isNothingPlayable: Boolean
        get() = itemList.isEmpty() && getCurrentItem() == null

    fun markLoading() {
        state = States.load
    }

    fun moveNext() {
        // The anchor always ends up past the new current. Stepping off the end clamps current to
        // the last index, or to -1 on an empty list.
        if (++currentIndex >= anchorIndex) anchorIndex = currentIndex + 1
        if (currentIndex >= itemList.size) currentIndex = itemList.size - 1
        version.bump()
    }

    fun movePrevious() {
        if (--currentIndex < 0) currentIndex = -1
        version.bump()
    }

    val nextItem: PlaylistItem?
        get() = getItemAt(nextIndex)

    val nextIndex: Int
        get() = if (hasNext()) currentIndex + 1 else -1

    val previousItem: PlaylistItem?
        get() = getItemAt(previousIndex)

    val previousIndex: Int
        get() = if (hasPrevious()) currentIndex - 1 else -1

    fun reset() {
        exhausted = false
        currentIndex = -1
        anchorIndex = -1
        state = States.idle
        items.clear()
        version = VersionCounter()
    }

    fun getRemainingItems(): List<PlaylistItem> {
        val start = if (currentIndex < 0) 0 else currentIndex
        return itemList.drop(start)
    }

    val size: Int
        get() = itemList.size

    fun indexOf(item: PlaylistItem): Int = itemList.indexOf(item)

    fun removeItem(item: PlaylistItem): Boolean {
        val result = items.remove(item)
        version.bump()
        return result
    }

    /**
     * A missing item has index -1, so it reads as BEFORE_CURRENT, or as CURRENT while no item is
     * current.
     */
    fun getPositionState(item: PlaylistItem) = when(indexOf(item).compareTo(currentIndex)) {
        1 -> PositionState.AFTER_CURRENT
        0 -> PositionState.CURRENT
        else -> PositionState.BEFORE_CURRENT
    }

    /**
     * Counts items from the anchor to the end; the count is zero when no anchor is set or the
     * anchor lies past the end.
     */
    fun getRemainingCount(): Int {
        if (anchorIndex < 0) {
            return 0
        }

        val diff = itemList.size - anchorIndex
        return if (diff > 0) diff else 0
    }

    /**
     * Returns a copy. A negative start clamps to 0 but still shortens the window, so start -2 with
     * limit 3 yields only index 0. limit must not push the end below the start, or subList throws.
     */
    fun getItemRange(start: Int, limit: Int = itemList.size): List<PlaylistItem> {
        if (itemList.isEmpty() || start >= itemList.size) {
            return emptyList()
        }

        val rangeStart = maxOf(start, 0)
        val rangeEnd = minOf(start + limit, itemList.size)

        return itemList.subList(rangeStart, rangeEnd).toList()
    }

    fun setCurrentIndex(index: Int) {
        currentIndex = index
        if (currentIndex >= anchorIndex) anchorIndex = currentIndex + 1 // Сдвигать анкор только вперед
        version.bump()
    }

    fun appendItems(items: List<PlaylistItem>?) {
        // The first append after construction, reset or trim puts the anchor after current, and at
        // least at 1; with no current item it becomes 1.
        if (anchorIndex == -1) anchorIndex = Math.max(currentIndex + 1, 1)
        // Items flagged by getNotFound are dropped. exhausted reflects only whether the given list
        // was null or empty, not how many items survived the filter.
        items?.also { this.items.addAll(it.filter { !it.getNotFound() }) }
        exhausted = items == null || items.isEmpty()
    }

    /**
     * A limit below zero means no limit, zero returns nothing, and a positive limit stops at the
     * list end.
     */
    fun getItemsFromAnchor(limit: Int = -1): List<PlaylistItem> {
        return if (anchorIndex < 0 || limit == 0 || anchorIndex > itemList.size) {
            emptyList()
        } else if (limit > 0) {
            val endIndex = minOf(anchorIndex + limit, itemList.size)
            return itemList.slice(anchorIndex until endIndex)
        } else {
            itemList.slice(anchorIndex until itemList.size)
        }
    }

    /**
     * With no current item, every entry is removed. The anchor is cleared so the next appendItems
     * sets it again.
     */
    fun trimAfterCurrent() {
        while (items.size > currentIndex + 1) {
            items.removeLast()
        }
        anchorIndex = -1
        version.bump()
    }

    fun setError(error: Throwable?) {
        this.error = error
        state = States.error
    }

    /**
     * Makes item the new current, placed right after the old one; an item already later in the
     * list is moved rather than copied. Nothing happens on null, on an empty list or when the item
     * is already current. With no current item, that last case includes any item not in the list.
     * The anchor shifts by one with the insertion, e.g. current 2 and anchor 5 become 3 and 6.
     */
    fun insertItem(item: PlaylistItem?) {
        if (item != null && items.isNotEmpty()) {
            val position = indexOf(item)
            if (position == currentIndex) {
                return
            }

            if (position > currentIndex) {
                items.removeAt(position)
            }

            currentIndex++

            if (currentIndex >= anchorIndex) anchorIndex = currentIndex + 1 else anchorIndex++

            items.add(currentIndex, item)
            version.bump()
        }
    }

    /** A failed load may come from a stale session, so the account is checked with the server first (OpenSplashViewModel). */
    fun hasPendingValidation(): Boolean = state == States.error
}
