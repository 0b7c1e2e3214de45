/*
 * Exposes the playlist gallery to the UI, mostly by forwarding reads and lookups to a
 * PlaylistGalleryProvider that Koin injects. The view model holds no state of its own. Each
 * LiveData getter asks the provider again, so observers get whatever LiveData the provider returns
 * at that moment.
 */
package ru.pelraro.channel.features.playlist_gallery.presentationlayer.model

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import org.koin.core.inject
import ru.pelraro.channel.features.playlist_gallery.businesslayer.provider.PlaylistGalleryProvider
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryData
import ru.pelraro.channel.features.playlist_gallery.datalayer.objects.PlaylistGalleryPage
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class PlaylistGalleryViewModel : AbstractViewModel() {
    /**
     * Koin resolves this lazily on first access, so the provider must be registered before any
     * member that uses it runs.
     */
    protected val mPlaylistGalleryProvider: PlaylistGalleryProvider by inject()
    val pagedItems: LiveData<PagedList<PlaylistItem>> get() = mPlaylistGalleryProvider.pagedList
    val stubData: LiveData<Stub?> get() = mPlaylistGalleryProvider.stub
    val galleryData: LiveData<PlaylistGalleryData> get() = mPlaylistGalleryProvider.getGalleryLiveData()
    fun refresh() {
        // Only asks the provider to run its queued actions; nothing is reloaded here directly.
        mPlaylistGalleryProvider.runPendingActions()
    }

    /** The page's place among the gallery's pages. */
    fun indexOfPage(page: PlaylistGalleryPage): Int = mPlaylistGalleryProvider.indexOfPage(page)

    /** The gallery position of the page's first video. */
    fun itemPositionOf(page: PlaylistGalleryPage): Int = mPlaylistGalleryProvider.findPagePosition(page)
    /** Find item index in whole gallery.  */
    fun indexOfItem(item: PlaylistItem?): Int {
        if (item == null) {
            // Callers must check for -1 before using the result as a position.
            return POSITION_NONE
        }
        // Only the contentId reaches the provider, so two items that share a contentId give the
        // same index.
        return mPlaylistGalleryProvider.findEpisodeIndex(item.contentId)
    }

    fun getItemAt(position: Int): Int {
        // Returns whatever the provider's pageIndexForPosition gives for this position;
        // pageIndexOf below makes the same call.
        return mPlaylistGalleryProvider.pageIndexForPosition(position)
    }

    fun getPageItemCount(page: PlaylistGalleryPage): Int {
        // Counts the page's own elements without asking the provider.
        return page.elements.size
    }

    fun playItem(item: PlaylistItem?) {
        mPlaylistGalleryProvider.showVideo(item)
    }

    // The names the video screen reads these under.
    val loaderLiveData: LiveData<Stub?> get() = stubData
    val galleryDataLiveData: LiveData<PlaylistGalleryData> get() = galleryData
    val pagedItemsLiveData: LiveData<PagedList<PlaylistItem>> get() = pagedItems

    fun pageIndexOf(position: Int): Int = getItemAt(position)

    companion object {
        private const val POSITION_NONE = -1
    }
}
