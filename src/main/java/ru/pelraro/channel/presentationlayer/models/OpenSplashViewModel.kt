/*
 * Runs the splash flow as a state machine whose current step lives in one MediatorLiveData,
 * starting at initialization. resumeFlow chooses what to do from the current step. In
 * initialization it watches the feature manager's init state until that leaves INITIALIZING. In
 * update, validation or validation_fail it re-runs the account check. A successful account goes to
 * validation or straight to validation_success, and any other account goes to authorization. While
 * the state is authorization, an account that turns successful restarts the check on its own.
 */
package ru.pelraro.channel.presentationlayer.models

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.inappupdate.UpdateCallback
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.managers.FeatureManager
import ru.pelraro.channel.businesslayer.managers.FeatureManager.InitState.INITIALIZING
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.businesslayer.managers.UpdateManager
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.authorization.AuthorizationState
import ru.pelraro.channel.presentationlayer.misc.toLiveData
import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel.States.*

open class OpenSplashViewModel : AbstractViewModel() {

    companion object

    protected val mAccountManager: AccountManager by inject()
    protected val updateManager: UpdateManager by inject()
    protected val mFeatureManager: FeatureManager by inject()
    val mMediaManager: MediaManager by inject()


    private val authorizationObserver = AuthorizationStateObserver()
    // Observed only between startObserving and stopObserving, because observeForever has no
    // lifecycle to remove it.
    private val initState = mFeatureManager.getInitState().toLiveData()
    private val initStateObserver = object : Observer<FeatureManager.InitState> {
        override fun onChanged(state: FeatureManager.InitState?) {
            // Any value other than INITIALIZING counts as done. The observer removes itself on
            // that first value, so initializationComplete is set once for each startObserving
            // call.
            if (state != INITIALIZING) {
                setState(initializationComplete)
                stopObserving()
            }
        }
    }


    // Lazy, but it is resolved at once when state is built below, because addSource reads it.
    val account: LiveData<Account> by lazy {
        mAccountManager.accountLiveData
    }
    // The account source only fires while the mediator itself has an active observer.
    private val state = MediatorLiveData<States>().apply {
        value = initialization
        addSource(account, AccountChangeObserver())
    }


    private var error: Throwable? = null


    protected open fun startObserving() {
        initState.observeForever(initStateObserver)
    }

    protected open fun stopObserving() {
        initState.removeObserver(initStateObserver)
    }

    fun resetAccount() {
        mAccountManager.logout(false)
        setState(authorization)
    }

    open fun showAuthorization() {
        setState(authorization)
    }

    fun startUpdate() {
        analytics.startUpdate()
        setState(update)
    }

    fun checkUpdates() {
        updateManager.installUpdate()
    }

    open fun checkAccount() {
        // The double-bang throws if the account LiveData has not emitted yet, so callers need an
        // account value to be present.
        val currentAccount = account.value!!
        if (currentAccount.isSuccessState) {
            validateAccount()
        } else {
            showAuthorization()
        }
    }

    open fun validateAccount() {
        val hasPendingValidation = mMediaManager.playlist.hasPendingValidation()
        if (hasPendingValidation) {
            setState(validation)
            // setSource detaches any earlier check result, so only the latest authorization check
            // can move the state.
            authorizationObserver.setSource(mAccountManager.checkAuthorization())
        } else {
            setState(validation_success)
        }
    }

    fun resumeFlow() {
        // For example, resuming while in validation starts a fresh check and replaces the pending
        // source. Resuming in authorization or in any success state changes nothing.
        when (state.value) {
            update, validation_fail, validation -> {
                checkAccount()
            }
            initialization -> {
                startObserving()
            }
            else -> {
            }
        }
    }

    fun selectProvider(provider: ClientContext.Providers) {
        analytics.selectProvider(provider)
    }

    open fun setState(newState: States) {
        // Off the main thread the value is posted, so state.value still shows the old step until
        // the main looper delivers the new one.
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (isMainThread) {
            state.value = newState
        } else {
            state.postValue(newState)
        }
    }

    fun setError(throwable: Throwable?) {
        error = throwable
    }

    fun bindUpdates(activity: Activity, listener: UpdateCallback) {
        updateManager.startUpdate(activity, listener)
    }


    fun getStateObserver(): MediatorLiveData<States> {
        return state
    }

    protected fun getAuthorizationObserver(): AuthorizationStateObserver {
        return authorizationObserver
    }

    fun getError(): Throwable? {
        return error
    }


    // isInProcess is false for authorization, validation_fail, validation_success and onboarding,
    // and true for every other step.
    enum class States(val isInProcess: Boolean) {

        initialization(true),
        initializationComplete(true),
        updates_check(true),
        update(true),
        authorization(false),
        validation(true),
        validation_fail(false),
        validation_success(false),
        onboarding(false)

    }

    inner class AuthorizationStateObserver : Observer<AuthorizationState> {

        private var source: LiveData<AuthorizationState>? = null

        /**
         * Clearing the source after handling one result means each authorization check reports at
         * most once.
         */
        override fun onChanged(result: AuthorizationState) {
            if (result.state) {
                setState(validation_success)
            } else {
                setError(result.error)
                setState(validation_fail)
            }
            setSource(null)
        }

        fun setSource(newSource: LiveData<AuthorizationState>?) {
            source?.removeObserver(this)
            source = newSource
            source?.observeForever(this)
        }
    }

    inner class AccountChangeObserver : Observer<Account> {

        override fun onChanged(account: Account?) {
            // It only acts in authorization. For example, a login that completes there leads to
            // validation or validation_success through checkAccount.
            if (account != null && state.value == authorization && account.isSuccessState) {
                checkAccount()
            }
        }
    }

}
