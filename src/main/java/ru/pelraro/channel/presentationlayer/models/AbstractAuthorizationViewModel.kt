/*
 * Shares sign-in handling among view models: both authorize overloads, activity results and logout
 * go to the injected AccountManager, which also backs the account LiveData and the profile state.
 */
package ru.pelraro.channel.presentationlayer.models

import android.content.Intent
import androidx.lifecycle.LiveData
import com.vk.api.sdk.auth.VKAccessToken
import org.json.JSONObject
import org.koin.core.inject
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.misc.states.ProfileState
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.authorization.Profile

abstract class AbstractAuthorizationViewModel : AbstractViewModel() {

    protected val mAccountManager: AccountManager by inject()
    /**
     * Read from the manager once, on first access, and kept after that.
     */
    val account: LiveData<Account> by lazy { mAccountManager.accountLiveData }

    fun authorize(token: JSONObject) {
        mAccountManager.authorizeWithOk(token)
    }

    fun authorize(token: VKAccessToken) {
        mAccountManager.authorizeWithVk(token)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The Boolean comes straight from handleMailResult.
        return mAccountManager.handleMailResult(requestCode, resultCode, data)
    }

    fun logout() {
        mAccountManager.logout(false)
    }

    val profileState: ProfileState<Profile>
        get() = mAccountManager.profileState

    companion object
}
