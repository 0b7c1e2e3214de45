/*
 * Holds the profile list and a loading stub as states exposed read-only through profiles and stub.
 * Construction starts a coroutine on Dispatchers.Default that marks the stub, builds the fixed
 * profile list, clears the stub and then publishes the list, so readers see the initial empty list
 * until that coroutine has run.
 */
package ru.pelraro.channel.businesslayer.providers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelraro.channel.misc.states.ProfileState
import ru.pelraro.channel.misc.states.ReadOnlyState
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.authorization.Profile

class ProfilesProvider {

    protected val profilesState = ProfileState<List<Profile>>(listOf())
    protected val stubState = ProfileState<Stub?>(null)

    init {
        fakeLoad()
    }

    public val profiles: ReadOnlyState<List<Profile>>
        get() = profilesState

    // Publishes a fixed master profile and two child profiles
    fun fakeLoad() {
        CoroutineScope(Dispatchers.Default).launch {
            stubState.setValue(Stub(true, true))
            val profiles = listOf(
                Profile.factory.masterProfile,
                Profile.factory.create(
                    name = "child_1",
                    type = "kid",
                    id = -3,
                    pin = "1111",
                    age = 6
                ),
                Profile.factory.create(
                    name = "child_2",
                    type = "kid",
                    id = -4,
                    pin = "1111",
                    age = 11
                )
            )
            // The stub is cleared before the list is set, so an observer of both can briefly see
            // no stub together with the old empty list.
            stubState.setValue(null)
            profilesState.setValue(profiles)
        }
    }

    public val stub: ReadOnlyState<Stub?>
        get() = stubState
}
