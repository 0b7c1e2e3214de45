/*
 * Backs the schedule screen: it hands the provider the media manager's playlist data, exposes the
 * provider's item list and stub as LiveData, and forwards paging and reload requests to the
 * provider and manager. A listener on the manager's player calls refresh whenever the playing
 * playlist item changes, so time-based state follows playback. The listener is added in init and
 * removed in onCleared; because it is an inner class holding this model, leaving it registered
 * would keep the model reachable from the player.
 */
package ru.pelraro.channel.features.schedule.presentationlayer.models

import androidx.lifecycle.LiveData
import com.google.android.exoplayer2.SimpleExoPlayer
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.features.schedule.businesslayer.providers.ScheduleListProvider
import ru.pelraro.channel.features.schedule.objects.ScheduleMore
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class ScheduleViewModel : AbstractViewModel() {
    protected val manager: MediaManager by inject()
    protected val provider: ScheduleListProvider by inject()
    private val playerListener = PlayerListener()

    init {
        // The provider follows the manager's playlist from before any player events arrive.
        provider.attach(manager.getPlaylistData())

        manager.player.addListener(playerListener)
    }

    override fun onCleared() {
        manager.player.removeListener(playerListener)
        super.onCleared()
    }

    fun loadMore(more: ScheduleMore) {
        provider.expand(more)
    }

    fun getItems(): LiveData<List<AbstractObject>> =
        provider.getItemLiveData()

    fun getStub(): LiveData<Stub> =
        provider.getStubLiveData()

    /**
     * Called by the player listener on every item change as well as from outside; it only asks the
     * provider to recompute time-based state.
     */
    fun refresh() {
        provider.updateTime()
    }

    /**
     * With force false, a playlist in the error state is left as it is; any other state, or force
     * true, triggers manager.load().
     */
    fun reloadPlaylist(force: Boolean = false) {
        // A playlist in the error state is only reloaded on demand
        if (manager.playlist.getState() == Playlist.States.error && !force) {
            return
        }

        manager.load()
    }

    /**
     * Declared inner so its callback can reach refresh on the enclosing model.
     */
    inner class PlayerListener : ExoPlayerHandler.Listener {
        override fun onPlaylistItemChanged(player: SimpleExoPlayer, item: PlaylistItem?) {
            refresh()
        }
    }

    companion object
}
