/*
 * Decides whether the card-rating onboarding is offered, runs its validation, and sends ratings
 * for cards fetched from the remote provider. A local account store and the account manager's
 * profile, cached account and whois data drive the show decision. Validation polls the whois
 * service under a timeout and reports progress through one shared loadable state, republished
 * through its live data. Card ratings are turned into one request per call and handed to the
 * remote provider.
 */
package ru.pelraro.channel.features.tinder.businesslayer.managers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.livedata.ValueLiveData
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.BaseManager
import ru.pelraro.channel.features.tinder.businesslayer.providers.OnboardingAccounts
import ru.pelraro.channel.features.tinder.businesslayer.providers.TinderRemoteProvider
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderChild
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderItems
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderRate
import ru.pelraro.channel.features.tinder.datalayer.objects.TinderRateRequest
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.authorization.HotFlag

class TinderManager(
    private val mTinderLocalProvider: OnboardingAccounts,
    private val mTinderRemoteProvider: TinderRemoteProvider
) : BaseManager() {
    /**
     * Injected through Koin and read for the kid profile flag, the cached account and whois
     * refreshes and fetches.
     */
    protected val accountManager: AccountManager by inject()

    /**
     * The one state object is changed in place and published again on each change, so both getters
     * always hand out the same instance.
     */
    private val onboardingState: LoadableWrapper<Void> = LoadableWrapper()
    private val onboardingLiveData: ValueLiveData<LoadableWrapper<Void>> = ValueLiveData(onboardingState)

    fun getOnboardingState(): LoadableWrapper<Void> = onboardingState
    fun getOnboardingLiveData(): ValueLiveData<LoadableWrapper<Void>> = onboardingLiveData

    /**
     * Checks run in order: a kid profile gives false, then a stored account identifier gives
     * false, then a cached hot flag gives its negation; only if all three are absent is a whois
     * refresh observed.
     */
    fun shouldShowTinder(): LiveData<Boolean> {
        val result = MediatorLiveData<Boolean>()
        // If kidsMode, can't use tinder
        if (accountManager.profileState.value.isKid) {
            result.value = false
            return result
        }
        /// If account already added, no need to show tinder again.
        val accountIdentifier = accountManager.accountLiveData.value?.email
            ?: accountManager.clientId
        if (mTinderLocalProvider.hasAccount(accountIdentifier)) {
            result.value = false
            return result
        }

        val hot = accountManager.accountLiveData.value?.hot
        if (hot != null) {
            result.value = !hot
            return result
        }
        // The result stays without a value until the refresh reaches an idle or error state.
        result.addSource(accountManager.refreshWhoisUser(), LoadableStateObserver(result))
        return result
    }

    fun getTinderChildren(): LiveData<LoadableWrapper<TinderItems>> {
        return mTinderRemoteProvider.getTinderCards()
    }

    fun validateOnboarding(): LiveData<LoadableWrapper<Void>> {
        onboardingState.startLoading()
        // Set synchronously so observers see loading before the coroutine starts.
        onboardingLiveData.value = onboardingState

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A timeout, or an error thrown by the polling, lands in the catch and becomes the
                // error state.
                val hot = withTimeout(validationTimeoutMillis) {
                    userIsHot()
                }

                if (hot == true) {
                    // Marks the cached account hot, so a later show check takes the cached-flag
                    // branch.
                    accountManager.accountLiveData.value?.hot = true
                }
                onboardingState.reset()
            } catch (error: Throwable) {
                onboardingState.error = error
            }
            // postValue publishes the state whether it was reset or given an error.
            onboardingLiveData.postValue(onboardingState)
        }

        return onboardingLiveData
    }

    fun rateChildrenOne(ids: List<TinderChild>) {
        mTinderRemoteProvider.rate(buildRateRequest(ids, 1))
    }

    fun rateChildrenFive(children: List<TinderChild>) {
        mTinderRemoteProvider.rate(buildRateRequest(children, 5))
    }

    fun saveAccountIdentifier(accountIdentifier: String) {
        mTinderLocalProvider.addAccount(accountIdentifier)
    }

    /**
     * Builds one entry per child with the same rate and the child's id and pixel; an empty list
     * gives a request with no entries.
     */
    protected fun buildRateRequest(children: List<TinderChild>, rate: Int): TinderRateRequest {
        val rateItems = ArrayList<TinderRate>(children.size)
        for (child in children) {
            rateItems += TinderRate(child.id, rate, child.pixel)
        }
        return TinderRateRequest(rateItems)
    }

    // Polls the authorization a few times, waiting before each attempt.
    protected suspend fun userIsHot(): Boolean {
        // A fetch error ends the loop by throwing; a success without the hot flag moves on to the
        // next attempt. The three 3-second waits add up to 9 seconds, leaving about 1 second of
        // the 10-second timeout for the fetches.
        for (i in 0 until MAX_ATTEMPTS) {
            delay(retryDelayMillis)
            val result = accountManager.fetchWhoisUser()
            result.error?.let { throw it }
            if (result.isSuccess) {
                result.value?.let {
                    if (it.hot) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private class LoadableStateObserver(
        private val data: MediatorLiveData<Boolean>
    ) : Observer<LoadableWrapper<HotFlag>> {
        override fun onChanged(wrapper: LoadableWrapper<HotFlag>) {
            when (wrapper.state) {
                LoadableWrapper.States.IDLE -> {
                    val hot = wrapper.value
                    // Gives true only when the whois value exists and is not hot.
                    data.value = hot != null && !hot.hot
                }
                LoadableWrapper.States.ERROR -> data.value = false
                else -> {}
            }
        }
    }

    companion object {
        private val retryDelayMillis = TimeUnit.SECONDS.toMillis(3)
        val validationTimeoutMillis = TimeUnit.SECONDS.toMillis(10)
        private const val MAX_ATTEMPTS = 3
    }
}
