/*
 * Owns one ReviewTrigger over the given storage and forwards postpone, the show decision and the
 * shown count to it.
 */
package ru.pelraro.channel.features.beggar.managers

import ru.pelraro.channel.businesslayer.managers.AbstractManager
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.features.beggar.businesslayer.managers.triggers.ReviewTrigger

class BeggarManager(mStorage: PreferencesStorage) : AbstractManager() {
	private val reviewTrigger = ReviewTrigger(mStorage)

	companion object {
	}

	fun postpone(mode: ReviewTrigger.PostponeMode) {
		reviewTrigger.postpone(mode)
	}

	/**
	 * Is true at most once per BeggarManager, because the trigger stops answering true after its
	 * first call.
	 */
	fun shouldShowReview(): Boolean = reviewTrigger.shouldShowReview()

	fun getShownCount(): Int {
		return reviewTrigger.totalShownCount
	}
}
