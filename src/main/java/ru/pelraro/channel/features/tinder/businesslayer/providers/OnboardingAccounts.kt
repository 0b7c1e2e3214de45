/*
 * Keeps account identifiers as one string set in preferences; hasAccount tests membership,
 * treating null as absent, and addAccount writes back the set plus one id.
 */
package ru.pelraro.channel.features.tinder.businesslayer.providers

import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

class OnboardingAccounts(private val mStorage: PreferencesStorage) {
    fun hasAccount(accountIdentifier: String?): Boolean {
        accountIdentifier ?: return false
        return mStorage.getStringSet("onboarding.accounts", mutableSetOf())!!.contains(accountIdentifier)
    }

    fun addAccount(accountIdentifier: String) {
        // The id is added to a copy, then the whole set is stored again.
        mStorage.getStringSet("onboarding.accounts", mutableSetOf())!!.toMutableSet().also { ids ->
            ids.add(accountIdentifier)
            mStorage.putStringSet("onboarding.accounts", ids)
        }
    }
}
