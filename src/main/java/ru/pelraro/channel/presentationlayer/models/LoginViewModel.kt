/*
 * Backs the login screen. It records the chosen provider name in analytics and exposes the account
 * LiveData held by the injected AccountManager. It also tells the LoginProvider when the first
 * launch is done.
 */
package ru.pelraro.channel.presentationlayer.models

import androidx.lifecycle.LiveData
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.objects.authorization.Account

class LoginViewModel : AbstractViewModel() {

    protected val mLoginProvider: LoginProvider by inject()
    protected val mAccountManager: AccountManager by inject()

    fun loginWithProvider(providerName: String) {
        analytics.trackLogin(providerName)
    }

    fun getAccount(): LiveData<Account> {
        return mAccountManager.accountLiveData
    }

    fun markFirstLaunchDone() {
        mLoginProvider.markFirstLaunchDone()
    }
}
