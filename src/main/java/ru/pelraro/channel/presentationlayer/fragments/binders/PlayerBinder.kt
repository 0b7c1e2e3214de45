/*
 * Holds the player mode, starting as EMPTY, and the current playlist item, which may be null. The
 * open setters only store these values, so subclasses override them to react to changes.
 */
package ru.pelraro.channel.presentationlayer.fragments.binders

import android.view.View
import ru.pelraro.channel.businesslayer.player.PlayerModes
import ru.pelraro.channel.objects.video.PlaylistItem

abstract class PlayerBinder(view: View) : ViewBinder(view) {
    private var playerMode = PlayerModes.EMPTY
    private var playlistItem: PlaylistItem? = null

    open fun setPlayerMode(mode: PlayerModes) {
        playerMode = mode
    }

    open fun setPlaylistItem(item: PlaylistItem?) {
        playlistItem = item
    }

    protected fun getPlaylistItem(): PlaylistItem? {
        return playlistItem
    }

    protected fun getPlayerMode(): PlayerModes {
        return playerMode
    }
}
