/*
 * Holds the state behind the card-swipe screen. On creation it stores a key for the current
 * account in TinderManager and reports the screen as opened. Liking or dismissing a card sends
 * that card's children to one of two rating calls on the manager. The items and status values come
 * straight from the manager, and reset and swipe events are only reported to analytics.
 */
package ru.pelraro.channel.features.tinder.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.features.tinder.businesslayer.managers.TinderManager
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItem
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItems
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.presentationlayer.models.AbstractViewModel

class TinderViewModel : AbstractViewModel() {

    /* protected parts */

    protected val mTinderManager by inject<TinderManager>()

    protected val mAccountManager by inject<AccountManager>()

    /**
     * The account key is saved before the screen is tracked as opened. Both managers are resolved
     * lazily on first use, which is here.
     */
    init {
        loadForAccount()
        analytics.trackOpened()
    }

    /* public parts */

    public fun likeItem(item: TinderItem) {
        // Liking and dismissing both take the same list of children. They differ only in which
        // manager rating call gets it.
        mTinderManager.rateChildrenOne(item.children)
    }

    public fun dismissItem(item: TinderItem) {
        mTinderManager.rateChildrenFive(item.children)
    }

    /**
     * The getter calls the manager on every read and keeps nothing. Observers should hold on to
     * the instance they got.
     */
    public val items: LiveData<LoadableWrapper<TinderItems>>
        get() = mTinderManager.getTinderChildren()

    /**
     * Reset only sends an analytics event and changes no state.
     */
    public fun reset() {
        analytics.trackReset()
    }

    public fun loadForAccount() {
        val account = mAccountManager.getAccount()
        // If no key can be resolved for the account, nothing is saved and any stored identifier
        // stays as it was.
        mAccountManager.resolveAccountKey(account)?.let {
            mTinderManager.saveAccountIdentifier(it)
        }
    }

    /**
     * Like items, this getter asks the manager again on every read.
     */
    public val status: LiveData<LoadableWrapper<Void>>
        get() = mTinderManager.validateOnboarding()

    /**
     * Only the position and count are reported, and no item is rated.
     */
    public fun swipeItem(pos: Int, times: Int) {
        analytics.trackSwipe(pos, times)
    }

    companion object
}
