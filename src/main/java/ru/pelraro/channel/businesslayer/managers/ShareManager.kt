/*
 * Keeps a share-permission flag in step with the account profile: it starts true, then becomes
 * false for a "kid" profile type and true for any other type each time the profile state calls
 * back.
 */
package ru.pelraro.channel.businesslayer.managers

import org.koin.core.inject
import ru.pelraro.channel.misc.states.ProfileState
import ru.pelraro.channel.objects.authorization.Profile

class ShareManager : BaseManager() {
    protected val mAccountManager: AccountManager by inject()

    val shareState: ProfileState<Boolean> = ProfileState(true).apply {
        mAccountManager.profileState.subscribe {
            setValue(isShareAllowed(it))
        }
    }

    protected fun isShareAllowed(profile: Profile) = when (profile.type) {
        "kid" -> false
        else -> true
    }
}
