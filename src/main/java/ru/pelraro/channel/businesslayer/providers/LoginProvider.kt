/*
 * Keeps a first-launch flag in PreferencesStorage. isFirstLaunch reads true while the key is unset
 * and false once markFirstLaunchDone has stored false under that key.
 */
package ru.pelraro.channel.businesslayer.providers

import ru.pelraro.channel.businesslayer.managers.AbstractManager
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

class LoginProvider(private val storage: PreferencesStorage) : AbstractManager() {

    fun isFirstLaunch() = storage.getBoolean(ONBOARDING_FIRSTLAUNCH_KEY, true)

    fun markFirstLaunchDone() {
        storage.putBoolean(ONBOARDING_FIRSTLAUNCH_KEY, false)
    }

    companion object {
        private val ONBOARDING_FIRSTLAUNCH_KEY = "onboarding.firstlaunch"
    }
}
