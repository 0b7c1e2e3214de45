package ru.pelraro.channel.businesslayer

import ru.pelraro.channel.datalayer.ProfileProvider
import ru.pelraro.channel.datalayer.preferences.KeyValueStorage
import ru.pelraro.channel.objects.authorization.Profile

public class ProfileStore(private val storage: KeyValueStorage) : ProfileProvider
{
	// Loaded once at construction and never reassigned here, so profile does not see later
	// storage writes.
	override val profile : Profile = loadProfile()

	// Falls back to the default profile when nothing is stored yet.
	protected fun loadProfile() : Profile = storage.get(CONTEXT_PROFILE, Profile::class.java) ?: Profile.createDefault()

	companion object
	{
		private const val CONTEXT_PROFILE = "CONTEXT.PROFILE"
	}
}
