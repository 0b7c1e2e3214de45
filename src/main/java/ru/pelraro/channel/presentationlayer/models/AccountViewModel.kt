/*
 * Backs the account screen: it exposes the favourites and watch-history lists, one merged loading
 * state for both, the settings switches and the profile as LiveData, and passes user actions on to
 * the account, media and favourite managers and to analytics. The lists are lazy, but the switch
 * and profile streams are built at construction from the inherited mAccountManager. Starting an
 * item from a block goes through addVideoToBlock, while the on…Clicked methods only report to
 * analytics. A profile change is reported, handed to mAccountManager and followed by a history
 * reload, whereas setProfile keeps a profile only inside this object.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import ru.pelraro.channel.businesslayer.helpers.LoadableStateMerger
import ru.pelraro.channel.businesslayer.managers.FavouriteManager
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.managers.analytics.Blocks
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.providers.ProfilesProvider
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.misc.toLiveData

class AccountViewModel : AuthorizationBaseViewModel() {
    protected val mMediaManager by inject<MediaManager>()
    protected val mFavouriteManager by inject<FavouriteManager>()
    val profilesProvider by inject<ProfilesProvider>()

    val videoFavouriteList: LiveData<LoadableWrapper<List<PlaylistItem>>> by lazy { mFavouriteManager.getFavourites() }
    val videoHistoryList: LiveData<LoadableWrapper<List<PlaylistItem>>> by lazy { mMediaManager.historyWrapperData }
    /**
     * Merges the load states of history and favourites into one state for the stub view. Reading
     * it first builds both lazy lists, so they are taken from their managers even if the screen
     * never reads them directly.
     */
    val videoStubState: MediatorLiveData<LoadableWrapper.States> by lazy {
        LoadableStateMerger(
            videoHistoryList,
            videoFavouriteList
        ).getLoadState()
    }
    /**
     * Initialised at construction, unlike the lazy lists above, so mAccountManager must already be
     * usable when this object is built. Each switch's state is its own setting: push, age
     * restriction and picture-in-picture.
     */
    val pushEnabled: LiveData<Boolean> = mAccountManager.pushEnabledLiveData
    val ageRestriction: LiveData<Boolean> = mAccountManager.dataProviderAccessor.toLiveData()
    val pictureInPicture: LiveData<Boolean> = mAccountManager.pushProvider.toLiveData()
    val profileData: LiveData<Profile> = mAccountManager.profileState.toLiveData()
    private val mSystemManager by inject<SystemManager>()
    /**
     * Set and read only through setProfile and getProfile. Unlike onProfileChanged, this profile
     * is never passed to mAccountManager and triggers no reload.
     */
    private var profile: Profile? = null

    fun addToFavourites(video: PlaylistItem) {
        addVideoToBlock(video, Blocks.favorites)
    }

    fun setProfile(profile: Profile?) {
        this.profile = profile
    }

    fun getProfile() = profile

    /**
     * Only reports the click for the favourites block. Clearing watched time and making the item
     * current happen in addToFavourites.
     */
    fun onFavouriteClicked(it: PlaylistItem) {
        analytics.addToBlock(session, Blocks.favorites, it)
    }

    fun setAgeRestrictionEnabled(isChecked: Boolean) {
        mAccountManager.setSyncEnabled(isChecked)
    }

    /**
     * Writes pushProvider, the same source the pictureInPicture LiveData is built from.
     */
    fun setPictureInPictureEnabled(selected: Boolean) {
        mAccountManager.pushProvider.setEnabled(selected)
    }

    fun setPushEnabled(isEnabled: Boolean) {
        mAccountManager.setPushEnabled(isEnabled)
    }

    fun addToHistory(video: PlaylistItem) {
        addVideoToBlock(video, Blocks.history)
    }

    fun setHistoryFilter(isChecked: Boolean) {
        mMediaManager.reload(isChecked)
    }

    fun onHistoryClicked(it: PlaylistItem) {
        analytics.addToBlock(session, Blocks.history, it)
    }

    fun setFavouriteChecked(isChecked: Boolean = false) {
        mFavouriteManager.appendFavouriteList(isChecked)
    }

    fun setHistoryChecked(isChecked: Boolean = false) {
        mMediaManager.appendHistory(isChecked)
    }

    fun getVideoState(video: PlaylistItem, isDetached: Boolean) =
        mAccountManager.bookmark(video, isDetached)

    /**
     * Shared by addToFavourites and addToHistory. The item's watched time is cleared first, then
     * the block is reported to analytics, and only then is the item made current in MediaManager.
     */
    protected fun addVideoToBlock(
        video: PlaylistItem,
        block: Blocks
    ) {
        video.clearWatchedTime()
        analytics.trackBlock(block, video)
        mMediaManager.changeCurrent(video)
    }

    fun onProfileChanged(profile: Profile) {
        // The two conditions are complementary, so exactly one runs: a kid profile is tracked as
        // kid and any other as master. Reporting happens before mAccountManager switches profile.
        when {
            profile.isKid -> analytics.trackKidProfile()
            !profile.isKid -> analytics.trackMasterProfile()
        }
        mAccountManager.setProfile(profile)
        // Reloads history with false, the same flag setHistoryFilter passes when unchecked.
        mMediaManager.reload(false)
    }

    fun addProvider(provider: ClientContext.Providers) {
        analytics.addProvider(provider)
    }

    fun clearFavourites() {
        analytics.clearFavourites()
    }

    fun clearHistory() {
        analytics.clearHistory()
    }

    /**
     * Calls getFavourites on every call, while videoFavouriteList keeps the result of its first
     * call.
     */
    fun getFavouriteState() = mFavouriteManager.getFavourites()

    companion object
}
