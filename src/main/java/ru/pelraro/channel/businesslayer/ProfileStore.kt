package ru.pelraro.channel.businesslayer

import ru.pelraro.channel.datalayer.ProfileProvider
import ru.pelraro.channel.datalayer.storage.KeyValueStorage
import ru.pelraro.channel.objects.authorization.Profile

public class ProfileStore(private val storage: KeyValueStorage) : ProfileProvider
{
	// Loaded once at construction and never reassigned here, so getProfile() does not see later
	// storage writes.
	private var profile : Profile? = loadProfile()

	override fun getProfile(): Profile? = profile

	// Falls back to the default profile when nothing is stored yet.
	protected fun loadProfile() : Profile? = storage.read(CONTEXT_PROFILE, Profile::class.java) ?: Profile.empty()

	companion object
	{
		private const val CONTEXT_PROFILE = "CONTEXT.PROFILE"
	}
}
