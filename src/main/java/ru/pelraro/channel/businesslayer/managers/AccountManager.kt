/*
 * Manages the signed-in account for the app, covering sign-in through three providers, the
 * persisted account, and per-video actions such as rating, bookmarking and discommending. Each
 * provider callback builds a fresh Account and passes it to updateAccount, which asynchronously
 * decides the hot flag and then stores and publishes it through setAccount. The current account
 * lives in an AtomicReference, is persisted under STORED_ACCOUNT and is pushed to accountLiveData;
 * keys of hot accounts accumulate in a persisted string set. Video actions return LiveData that
 * only starts its network request once observed.
 */
package ru.pelraro.channel.businesslayer.managers

import android.content.Intent
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.exceptions.VKApiExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.inject
import ru.pelraro.auth.sdk.api.h.b
import ru.pelraro.auth.sdk.api.token.d_2 as d
import ru.pelraro.channel.businesslayer.handlers.AuthorizationHandler
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.triggers.TinderBannerTrigger
import ru.pelraro.channel.businesslayer.providers.AgeRestrictionState
import ru.pelraro.channel.businesslayer.providers.PictureInPictureState
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.IAuthMailApi
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.misc.states.ProfileState
import ru.pelraro.channel.objects.BooleanRateRequest
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.RatingRequest
import ru.pelraro.channel.objects.ResetRatingRequest
import ru.pelraro.channel.objects.Result
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.authorization.AuthorizationState
import ru.pelraro.channel.objects.authorization.HotFlag
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.ok.android.sdk.OkListener
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Constructor arguments are copied into same-named private or protected properties; the init block
 * at the end of the class seeds state from storage.
 */
open class AccountManager(
    mClientContext: ClientContext,
    mStorage: PreferencesStorage,
    mApi: IChannelApi,
    mAuthMailClient: IAuthMailApi,
    mAuthorizationHandler: AuthorizationHandler
) : BaseManager() {
    private val clientContext: ClientContext = mClientContext
    private val storage: PreferencesStorage = mStorage
    protected val channelApi: IChannelApi = mApi
    private val authorizationHandler: AuthorizationHandler = mAuthorizationHandler

    /**
     * Resolved lazily through Koin on first access of tinderBannerTrigger, which updateAccount
     * does on every call.
     */
    private val tinderBannerTriggerLazy = inject<TinderBannerTrigger>()

    /**
     * Second choice, after the account email, for the hot-account key in resolveAccountKey.
     */
    val clientId: String?
        get() = clientContext.gaid

    /**
     * Last fallback key in resolveAccountKey, used when neither email nor clientId is present.
     */
    val clientSecret: String
        get() = clientContext.deviceId


    val dataProviderAccessor: AgeRestrictionState
        get() = dataProvider

    protected val tinderBannerTrigger
            by tinderBannerTriggerLazy

    /**
     * onAccountChanged is invoked directly only from onMailAuthorized; other account changes reach
     * observers only through accountLiveData. onBookmarkChanged fires after a successful bookmark
     * call, on a background thread.
     */
    interface AccountListener {
        fun onAccountChanged()
        fun onBookmarkChanged (video: PlaylistItem, isBookmarked : Boolean)
    }


    /**
     * Weak keys mean registering does not keep a listener alive; callers iterate over a copy taken
     * under the set's lock, so listeners may be added while a notification is running.
     */
    protected val listeners: MutableSet<AccountManager.AccountListener> = Collections.newSetFromMap(WeakHashMap<AccountManager.AccountListener, Boolean>())
    /**
     * Seeded in init from storage or an empty Account, so getAccount returns a value once
     * construction finishes.
     */
    protected val accountReference = AtomicReference<Account>()
    fun getAccount() = accountReference.get()

    /**
     * Exposed as read-only; notifyAccountChanged casts it back to MutableLiveData to post.
     */
    val accountLiveData: LiveData<Account> = MutableLiveData<Account>()
    private val pushEnabledData = MutableLiveData<Boolean>()
    val pushEnabledLiveData: LiveData<Boolean>
        get() = pushEnabledData

    // A third of the screen width, used to choose the avatar size
    private val thumbnailWidth: Int = Resources.getSystem().displayMetrics.widthPixels / 3


    /**
     * The account is always persisted, but its key is only added, never removed, from the hot set.
     * The stored set is copied before adding so the returned set is not changed in place; for
     * example {"a@x"} plus key "b@y" is written back as {"a@x", "b@y"}.
     */
    protected fun saveAccount(account: Account) {
        storage.put(STORED_ACCOUNT, account)
        if (true == account.hot) {
            val key = resolveAccountKey(account)
            if (null != key) {
                val accounts = storage.getStringSet(HOT_ACCOUNTS, LinkedHashSet<String>())!!.toMutableSet()
                accounts.add(key)
                storage.putStringSet(HOT_ACCOUNTS, accounts)
            }
        }
    }

    /**
     * Order matters: the reference is set first so the posted value and any later getAccount see
     * the new account.
     */
    protected fun setAccount(account: Account) {
        accountReference.set(account)
        saveAccount(account)
        notifyAccountChanged()
    }

    /**
     * A single wrapper shared by every refreshWhoisUser call; its loading flag is what
     * deduplicates concurrent refreshes.
     */
    protected val authorizationWrapper =
        LoadableWrapper<HotFlag>(LoadableWrapper.States.NONE)
    protected val authorizationLiveData =
        MutableLiveData<LoadableWrapper<HotFlag>>()

    suspend fun fetchWhoisUser(): Result<HotFlag> =
            apiManager.handle(channelApi.whois())

    /**
     * The returned LiveData starts a new request each time it becomes active, so a second observer
     * after inactivity repeats the call. The flag on the video changes only on success, and the
     * same video is posted back either way, with an error set on failure.
     */
    fun discommend(video: PlaylistItem, on: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        val wrapper = LoadableWrapper<PlaylistItem>()
        wrapper.startLoading()
        return object : ValueLiveData<LoadableWrapper<PlaylistItem>>(wrapper) {
            override fun onActive() {
                super.onActive()

                CoroutineScope(Dispatchers.Default).launch {
                    val request = BooleanRateRequest()
                    request.addVideo(video)
                    val result: Result<Void>
                    if (on) {
                        result = apiManager.handle(channelApi.discommendAdd(request))
                    } else {
                        result = apiManager.handle(channelApi.discommendDelete(request))
                    }
                    if (result.isSuccess) {
                        video.metadata.isDiscommend = on
                        wrapper.reset()
                    } else {
                        wrapper.error = result.error
                    }
                    wrapper.value = video
                    postValue(wrapper)
                }
            }
        }
    }

    /**
     * The name joins first and last name with a space, so a missing last name yields "Ann ". The
     * avatar size depends on a third of the screen width: 1500 px gives 500 and picks photo_400,
     * while 1080 px gives 360 and picks photo_max.
     */
    protected fun onVkAuthorized(token: String?, user: JSONObject?, message: String?) {
        val account = Account()
        if (null != user && null != token) {
            val name = user.optString("first_name", "") + " " + user.optString("last_name", "")
            account.state = Account.States.success
            account.name = name
            account.avatar = if (thumbnailWidth >= 500) user.optString("photo_400", "") else user.optString("photo_max", "")
            // Stores the token in the client context and records analytics before updateAccount
            // runs.
            setAuthorized(account, ClientContext.Providers.vk, token)
        } else {
            setAccountError(account, message)
        }
        updateAccount(account)
    }

    /**
     * The current account is marked pending and published right away, so the UI can show progress
     * before the VK callback arrives. On failure the message comes from errorMsg of a
     * VKApiExecutionException and from the exception's message otherwise.
     */
    fun authorizeWithVk(vkAccessToken : VKAccessToken) {
        val account = getAccount()
        account.state = Account.States.pending
        notifyAccountChanged()

        authorizationHandler.fetchVkUser(vkAccessToken, object : VKApiCallback<JSONObject> {
            override fun fail(error: Exception) {
                onVkAuthorized(vkAccessToken.accessToken, null, (error as? VKApiExecutionException)?.errorMsg ?: error.message)
            }

            override fun success(jsonObject: JSONObject) {
                onVkAuthorized(vkAccessToken.accessToken, jsonObject, null)
            }
        })
    }

    /**
     * Same flow as onVkAuthorized, using the "name" and "pic_3" fields of the OK user.
     */
    protected fun onOkAuthorized(token: String?, user: JSONObject?, message: String?) {
        val account = Account()
        if (null != user && null != token) {
            val name = user.optString("name", "")
            account.state = Account.States.success
            account.name = name
            account.avatar = user.optString("pic_3", "")
            setAuthorized(account, ClientContext.Providers.ok, token)
        } else {
            setAccountError(account, message)
        }
        updateAccount(account)

    }

    /**
     * Success needs both arguments and a non-blank value from token.a(); a null or blank value
     * falls through to setAccountError. token.b() is passed as the client secret for the stored
     * token.
     */
    protected fun onMailAuthorized(token: d?, user: b?, message: String?) {
        val account = Account()
        if (null != user && null != token) {
            val authToken = token.a()
            if (!authToken.isNullOrBlank()) {
                account.state = Account.States.success
                account.name = user.d()
                account.avatar = user.a()
                account.email = user.b()
                account.externalId = user.c()

                setAuthorized(account, ClientContext.Providers.mail, authToken, token.b())
                // Unlike the other providers, the account is installed and listeners are told
                // right away, before updateAccount finishes its hot-flag check and calls
                // setAccount again.
                accountReference.set(account)
                for (accountListener in synchronized(listeners) { listeners.toList() }) {
                    accountListener.onAccountChanged()
                }
            } else {
                setAccountError(account, message)
            }
        } else {
            setAccountError(account, message)
        }
        updateAccount(account)
    }

    /**
     * With the default tokenTTL of 0 and no client secret, only the token and provider name carry
     * information.
     */
    protected fun setAuthorized(account: Account, clientProvider: ClientContext.Providers, token: String, clientSecret: String? = null, tokenTTL: Long = 0) {
        clientContext.setToken(token, clientProvider.name, clientSecret, tokenTTL)
        analyticsTracker.trackAuthorization(account,clientProvider )
    }


    /**
     * Mutates the passed account, which the caller then hands to updateAccount so the error state
     * is still persisted and published.
     */
    protected fun setAccountError(account: Account, message: String?) {
        account.state = Account.States.error
        account.error = message
        analyticsTracker.trackAuthorizationError(message)
    }

    /**
     * postValue allows calls from any thread; when several posts arrive before the main thread
     * runs, observers see only the latest account.
     */
    protected fun notifyAccountChanged() {
        (accountLiveData as MutableLiveData<Account>).postValue(accountReference.get())
    }

    /**
     * Returns a fresh LiveData per call with exactly one posted value; any throwable is turned
     * into an error state and sent to the remote log instead of propagating.
     */
    fun checkAuthorization(): LiveData<AuthorizationState> {
        val liveData = MutableLiveData<AuthorizationState>()

        CoroutineScope(Dispatchers.Default).launch {
            try {
                val response = apiManager.isAuthorized()
                liveData.postValue(AuthorizationState.create(response))
            } catch (throwable: Throwable) {
                liveData.postValue(AuthorizationState.fromError(throwable))
                RemoteLogHolder.sendErrorLog(TAG, throwable)
            }
        }
        return liveData
    }

    /**
     * The JSONObject argument is only forwarded to the handler; the token stored on success is the
     * session from getOkSession. Error and cancel both end as an error account, with the
     * listener's string as the message.
     */
    fun authorizeWithOk(token: JSONObject) {
        val account = getAccount()
        account.state = Account.States.pending
        notifyAccountChanged()
        val okSession = authorizationHandler.getOkSession()
        val callback = object : OkListener {
            override fun onError(token: String?) {
                onOkAuthorized(okSession, null, token)
            }

            override fun onCancel(token: String?) {
                onOkAuthorized(okSession, null, token)
            }

            override fun onSuccess(user: JSONObject) {
                onOkAuthorized(okSession, user, null)
            }
        }

        authorizationHandler.getCurrentUser(token, callback)
    }

    /**
     * Picks the first present of email, clientId and clientSecret. An account with no email
     * therefore shares its key with every other email-less account on the device.
     */
    fun resolveAccountKey(account: Account): String? {
        var key = account.email
        if (key == null) {
            key = clientId
        }
        if (key == null) {
            key = clientSecret
        }
        return key
    }

    /**
     * Hot accounts skip the whois call. Otherwise a failed call leaves hot as null, so saveAccount
     * does not add the key. The banner postponement runs at once, before the coroutine finishes.
     */
    protected fun updateAccount(account: Account) {
        CoroutineScope(Dispatchers.Default).launch {
            if (isHotAccount(account)) {
                account.hot = true
                setAccount(account)
            } else {
                val result = apiManager.handle(channelApi.whois())
                account.hot = if (result.isSuccess) result.value?.hot_user else null
                setAccount(account)
            }
        }
        tinderBannerTrigger.postpone(TinderBannerTrigger.PostponeMode.TIME)
    }

    /**
     * The rating changes on the video immediately at call time, even if the result is never
     * observed, and is rolled back only after a failed request; for example 3 set to 5 returns to
     * 3 when the call fails.
     */
    fun rate(video: PlaylistItem, rating: Int): LiveData<LoadableWrapper<PlaylistItem>> {
        val oldRating = video.metadata.rating
        video.metadata.rating = rating

        val wrapper = LoadableWrapper<PlaylistItem>()
        wrapper.startLoading()
        return object : ValueLiveData<LoadableWrapper<PlaylistItem>>(wrapper) {
            override fun onActive() {
                super.onActive()

                CoroutineScope(Dispatchers.Default).launch {
                    val request = RatingRequest()
                    request.addRating(video, rating)
                    val result = apiManager.handle(channelApi.rate(request))

                    if (result.isSuccess) {
                        wrapper.reset()
                    } else {
                        video.metadata.rating = oldRating
                        wrapper.error = result.error
                    }
                    wrapper.value = video
                    postValue(wrapper)
                }
            }
        }
    }

    /**
     * Same optimistic pattern as rate, with 0 as the cleared value and the previous rating
     * restored on failure.
     */
    fun resetRate(video: PlaylistItem): LiveData<LoadableWrapper<PlaylistItem>> {
        val oldRating = video.metadata.rating
        video.metadata.rating = 0

        val wrapper = LoadableWrapper<PlaylistItem>()
        wrapper.startLoading()
        return object : ValueLiveData<LoadableWrapper<PlaylistItem>>(wrapper) {
            override fun onActive() {
                super.onActive()

                CoroutineScope(Dispatchers.Default).launch {
                    val request = ResetRatingRequest()
                    request.addReset(video)
                    val result = apiManager.handle(channelApi.resetRate(request))
                    if (result.isSuccess) {
                        wrapper.reset()
                    } else {
                        video.metadata.rating = oldRating
                        wrapper.error = result.error
                    }
                    wrapper.value = video
                    postValue(wrapper)
                }
            }
        }
    }


    /**
     * Unlike rate, the favorite flag changes only after the server confirms, and only then are
     * listeners and analytics told.
     */
    fun bookmark(video: PlaylistItem, enable: Boolean): LiveData<LoadableWrapper<PlaylistItem>> {
        val wrapper = LoadableWrapper<PlaylistItem>()
        wrapper.startLoading()
        return object : ValueLiveData<LoadableWrapper<PlaylistItem>>(wrapper) {
                override fun onActive() {
                    super.onActive()

                    CoroutineScope(Dispatchers.Default).launch {
                        val request = BooleanRateRequest()
                        request.addVideo(video)
                    val result = if (enable) apiManager.handle(channelApi.favoriteAdd(request)) else apiManager.handle(channelApi.favoriteDelete(request))

                        if (result.isSuccess) {
                            video.metadata.isFavorite = enable

                                    for (accountListener in synchronized(listeners) { listeners.toList() }) {
                                        accountListener.onBookmarkChanged(video, enable)
                                    }
                            wrapper.reset()
                            analyticsTracker.trackBookmark(video, enable)
                        } else {
                            wrapper.error = result.error
                        }
                        wrapper.value = video
                        postValue(wrapper)
                    }
                }
            }
    }

    /**
     * While a refresh is loading, later calls get the same LiveData and start nothing new. On
     * failure the account and its hot flag stay unchanged and only the error is posted.
     */
    fun refreshWhoisUser(): LiveData<LoadableWrapper<HotFlag>> {

        if (authorizationWrapper.isLoading) {
            return authorizationLiveData
        }


        // Clearing first drops the previous value and error, so observers do not see stale data
        // next to the new loading state.
        authorizationWrapper.clear()
        authorizationWrapper.startLoading()
        authorizationLiveData.postValue(authorizationWrapper)

        GlobalScope.launch {
            val account = getAccount()
            if (isHotAccount(account)) {
                account.hot = true
                authorizationWrapper.value = HotFlag(true)
                authorizationWrapper.reset()
                setAccount(account)
            } else {
                val result = fetchWhoisUser()
                // A successful result with a null value is treated like a failure, but with
                // whatever error the result carries.
                if (result.isSuccess && result.value != null) {
                    val whoisResponse = result.value
                    account.hot = whoisResponse?.hot_user
                    authorizationWrapper.value = whoisResponse
                    authorizationWrapper.reset()
                    setAccount(account)
                } else {
                    authorizationWrapper.error = result.error
                }
            }
            authorizationLiveData.postValue(authorizationWrapper)
        }
        return authorizationLiveData
    }

    /**
     * Returns false when the listener is already registered.
     */
    fun addListener(listener: AccountListener): Boolean {
        return synchronized(listeners) { listeners.add(listener) }
    }

    /**
     * True only when a key resolves and was stored earlier by saveAccount for a hot account.
     */
    protected fun isHotAccount(account: Account): Boolean {
        val key = resolveAccountKey(account)
        if (null != key) {
            val accounts = storage.getStringSet(HOT_ACCOUNTS, LinkedHashSet<String>())!!
            return accounts.contains(key)
        }
        return false
    }

    /**
     * Updates both the client context and the observable profile state, so readers of either see
     * the same profile.
     */
    fun setProfile(profile: Profile) {
        clientContext.profile = profile
        profileState.update(profile)
    }

    /**
     * The token is cleared before updateAccount, so the whois call for the empty account goes out
     * without it. An empty account resolves to the device key, so it is marked hot if an
     * email-less hot account was saved earlier.
     */
    fun logout(suppressSignOut: Boolean) {
        analyticsTracker.trackLogout(suppressSignOut)
        clientContext.clearToken()
        authorizationHandler.release()
        updateAccount(Account())
    }

    /**
     * When the handler consumed the result and the current account was in a success state, it is
     * switched to pending and republished.
     */
    fun handleMailResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handled = authorizationHandler.handleAuthResult(requestCode, resultCode, data) {
                token, user, message ->
            onMailAuthorized(token, user, message)
        }
        if (handled && getAccount().isSuccessState) {
            getAccount().state = Account.States.pending
            notifyAccountChanged()
        }
        return handled
    }

    /**
     * Falls back to an empty Account when nothing is stored or it cannot be read, keeping
     * accountReference non-null.
     */
    protected fun loadStoredAccount(): Account {
        return storage.get(STORED_ACCOUNT, Account::class.java) ?: Account()
    }

    /**
     * Push defaults to enabled until setPushEnabled stores a value.
     */
    protected fun loadPushEnabled() = storage.getBoolean(PUSH_ENABLED, true)

    fun isPushEnabled() = loadPushEnabled()

    /**
     * Declared after its getter, but read only through that getter after construction, so
     * initialization order does not affect it.
     */
    private val dataProvider = AgeRestrictionState(storage, analyticsTracker)
    val pushProvider = PictureInPictureState(storage)

    fun setSyncEnabled(status: Boolean) {
        dataProvider.setEnabled(status)
    }


    /**
     * LiveData is updated before storage; both are updated on every call, even when the value is
     * unchanged.
     */
    fun setPushEnabled(status: Boolean) {
        pushEnabledData.postValue(status)
        storage.putBoolean(PUSH_ENABLED, status)
    }

    /**
     * Seeded from the profile already in the client context; setProfile keeps the two in step.
     */
    val profileState = ProfileState<Profile>(clientContext.profile)

    companion object {
        // Keys in PreferencesStorage; changing them orphans values already stored under the old
        // keys.
        private const val HOT_ACCOUNTS = "hot.accounts"

        private const val PUSH_ENABLED = "PUSH_ENABLED"

        private const val STORED_ACCOUNT = "ACCOUNT"

        private const val TAG = "AccountManager"
    }

    /**
     * Runs after all property initializers above it, which is required because it uses
     * accountReference, pushEnabledData, authorizationLiveData and authorizationWrapper; moving it
     * higher would find those still uninitialized.
     */
    init {
        accountReference.set(loadStoredAccount())
        pushEnabledData.postValue(loadPushEnabled())
        authorizationLiveData.postValue(authorizationWrapper)
        notifyAccountChanged()
    }

    fun setNotificationsEnabled(state: Boolean){
        setPushEnabled(state)
    }

}
