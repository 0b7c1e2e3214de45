/*
 * Exposes a single read-only Profile for callers that only need the profile.
 */
package ru.pelraro.channel.datalayer

import ru.pelraro.channel.objects.authorization.Profile

interface ProfileProvider {
    val profile: Profile
}
