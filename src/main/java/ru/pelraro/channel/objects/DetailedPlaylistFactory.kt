/*
 * Turns a playlist into DetailedPlaylistItem entries, each pairing an item with its category from
 * CategoryRegistry, two millisecond values computed from the wall clock and startTime, and a
 * position state. Items before the current one are mapped walking backwards from it, then reversed
 * into playlist order. The current item follows, then the items after it. The result is empty when
 * the playlist has no items, has no current item, or getCurrentIndex returns -1.
 */
package ru.pelraro.channel.objects

import ru.pelraro.channel.features.schedule.objects.DetailedPlaylistItem
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry

/**
 *
 *
 * Builds the detailed item list of a playlist around its current item
 * **/
object DetailedPlaylistFactory {

    fun buildDetailedItems(playlist: Playlist, startTime: Long, categoryRegistry: CategoryRegistry): List<DetailedPlaylistItem> {
        var idx = 0

        val detailedItems = mutableListOf<DetailedPlaylistItem>()
        val items = playlist.getItems()
        val currentItem = playlist.getCurrentItem()

        var startTimeOffset = startTime

        if(items.isNotEmpty()) {
            if(currentItem != null) {
                idx = playlist.getCurrentIndex()

                if(idx != -1) {
                    // Reversed so the running offset grows from the item nearest the current one
                    // outward; e.g. startTime 1000, clock 5000, preceding durations [300, 200]:
                    // the 200 item gets 4000 and 3800, the offset becomes 1200, and the 300 item
                    // gets 3800 and 3500.
                    val before = items.subList(0, idx).reversed()

                    run {
                        // Mapping items before current, walking back from the nearest one
                        detailedItems.addAll(before.map {
                            // The clock is read once per item, so values can shift slightly if
                            // time advances during mapping.
                            val currentTime = System.currentTimeMillis()

                            val startDuration = currentTime - startTimeOffset
                            val finishDuration = startDuration - it.metadata.durationInMillis

                            startTimeOffset += it.metadata.durationInMillis

                            DetailedPlaylistItem(
                                it,
                                categoryRegistry.findCategory(it),
                                finishDuration,
                                startDuration,
                                Playlist.PositionState.BEFORE_CURRENT
                            )
                        }.reversed())
                    }

                    // Mapping current item
                    run {
                        val currentTime = System.currentTimeMillis()
                        val startDuration = currentTime - startTime
                        val finishDuration = startDuration + currentItem.metadata.durationInMillis

                        detailedItems.add(
                            DetailedPlaylistItem(
                                currentItem,
                                categoryRegistry.findCategory(currentItem),
                                startDuration,
                                finishDuration,
                                Playlist.PositionState.CURRENT
                            )
                        )
                    }

                    // Mapping items after current
                    if(idx != items.lastIndex) {
                        // The offset restarts from the current item's duration minus startTime,
                        // and each following item adds its own duration. E.g. current duration
                        // 600, startTime 1000, clock 5000, next durations [100, 50]: the items
                        // start at 4600 and 4700.
                        startTimeOffset = currentItem.metadata.durationInMillis - startTime

                        // The pre-increment makes the sublist begin right after the current item.
                        val after = items.subList(++idx, items.size)
                        detailedItems.addAll(after.map {
                            val startDuration = System.currentTimeMillis() + startTimeOffset
                            val finishDuration = startDuration + it.metadata.durationInMillis

                            startTimeOffset += it.metadata.durationInMillis

                            DetailedPlaylistItem(
                                it,
                                categoryRegistry.findCategory(it),
                                startDuration,
                                finishDuration,
                                Playlist.PositionState.AFTER_CURRENT
                            )
                        })
                    }
                }
            }
        }

        return detailedItems
    }
}
