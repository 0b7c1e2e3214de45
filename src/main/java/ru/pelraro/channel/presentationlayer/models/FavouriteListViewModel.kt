/*
 * Drives the favourites screen through three injected managers. It asks the favourite manager to
 * load or refresh the list and exposes the result as LiveData. It sends clicks and selections to
 * analytics under the favorites block. It also gets a bookmark result from the account manager and
 * makes a chosen video current in the media manager.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.FavouriteManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.video.PlaylistItem

class FavouriteListViewModel : AbstractViewModel() {

    protected val mFavouriteManager: FavouriteManager by inject()
    protected val mMediaManager: MediaManager by inject()
    protected val mAccountManager: AccountManager by inject()

    /**
     * forceRefresh defaults to false and is passed to appendFavouriteList unchanged.
     */
    fun setShowFavourites(forceRefresh: Boolean = false) {
        mFavouriteManager.appendFavouriteList(forceRefresh)
    }

    fun onFavouriteClick(it: PlaylistItem) {
        analytics.trackVideoClick(session, Blocks.favorites, it)
    }

    fun getFavourites(): LiveData<LoadableWrapper<List<PlaylistItem>>> {
        return mFavouriteManager.getFavourites()
    }

    /**
     * The returned LiveData comes from AccountManager.bookmark, so every call goes through the
     * bookmark path with the given sendStats flag.
     */
    fun getVideoState(video: PlaylistItem, sendStats: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        return mAccountManager.bookmark(video, sendStats)
    }

    fun playFavourite(video: PlaylistItem) {
        // The watched time is cleared before analytics and changeCurrent receive the item, so both
        // see it reset.
        video.clearWatchedTime()
        analytics.trackVideoSelected(Blocks.favorites, video)
        mMediaManager.changeCurrent(video)
    }
}
