package ru.pelraro.channel.features.schedule.presentationlayer.models

import androidx.lifecycle.LiveData
import com.google.android.exoplayer2.y0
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
        // The provider is seeded with the manager's current playlist items before any player
        // events arrive.
        provider.loadItems(manager.getPlaylistItems())

        manager.player.addListener(playerListener)
    }

    fun loadMore(more: ScheduleMore) {
        provider.expand(more)
    }

    fun getItems(): LiveData<MutableList<AbstractObject>> =
        provider.itemLiveData

    fun getStub(): LiveData<Stub?> =
        provider.stubLiveData

    fun refresh() {
        provider.refreshTime()
    }

    /**
     * The error state blocks reloading unless force is true; any other state always reloads.
     */
    fun reloadPlaylist(force: Boolean = false) {
        // A playlist in the error state is only reloaded on demand
        if (manager.playlist.state == Playlist.States.error && !force) {
            return
        }

        manager.load()
    }

    inner class PlayerListener : ExoPlayerHandler.Listener {
        /**
         * Every change of the playing item refreshes the provider's time state.
         */
        override fun onPlaylistItemChanged(player: y0, item: PlaylistItem?) {
            refresh()
        }
    }

    companion object
}
