/*
 * Supplies the profile kept in preferences. It is read once, when the object is constructed, from
 * the CONTEXT.PROFILE key, and the default profile is used when storage returns nothing.
 */
package ru.pelraro.channel.businesslayer

import ru.pelraro.channel.datalayer.ProfileProvider
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.objects.authorization.Profile

class StoredProfileProvider(private val storage: PreferencesStorage) : ProfileProvider {
    override val profile: Profile = loadProfile()

    protected fun loadProfile(): Profile {
        return storage.get("CONTEXT.PROFILE", Profile::class.java) ?: Profile.createDefault()
    }
}
