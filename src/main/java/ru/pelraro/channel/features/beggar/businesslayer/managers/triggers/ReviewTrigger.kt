/*
 * Decides when to ask the user for a review and keeps the counters behind that decision in
 * PreferencesStorage. Construction counts an app open and loads every counter; postpone writes the
 * next allowed time; shouldShowReview combines the loaded values and can return true only on its
 * first call per instance.
 */
package ru.pelraro.channel.features.beggar.businesslayer.managers.triggers

import java.util.concurrent.TimeUnit
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage

class ReviewTrigger(
	private val mPreferences : PreferencesStorage
) {
	enum class PostponeMode {
		STORE,
		FEEDBACK,
		SKIP
	}

	companion object {
		private val longPostponeMillis = TimeUnit.DAYS.toMillis(120)
		private val shortPostponeMillis = TimeUnit.DAYS.toMillis(7)
		private val mediumPostponeMillis = TimeUnit.DAYS.toMillis(30)
	}

	private var appOpenCount: Int
	private var nextOpenTime: Long
	private var skipCount: Int
	private var storeCount: Int
	private var shownCount: Int
	private var fresh = true

	protected fun saveShownCount(value: Int) {
		mPreferences.putInt("reviewTrigger.shownCounter.value", value)
	}

	protected fun loadShownCount(): Int {
		return mPreferences.getInt("reviewTrigger.shownCounter.value", 0)
	}

	protected fun loadSkipCount(): Int {
		return mPreferences.getInt("reviewTrigger.skipCounter.value", 0)
	}

	protected fun loadStoreCount(): Int {
		return mPreferences.getInt("reviewTrigger.storeCounter.value", 0)
	}

	protected fun loadAppOpenCount(): Int {
		return mPreferences.getInt("reviewTrigger.AppOpenCounter.value", 0)
	}

	protected fun saveAppOpenCount(value: Int) {
		mPreferences.putInt("reviewTrigger.AppOpenCounter.value", value)
	}

	protected fun loadNextOpenTime(): Long {
		return mPreferences.getLong("reviewTrigger.nextOpenTime.value", 0L)
	}

	protected fun saveNextOpenTime(millis: Long) {
		mPreferences.putLong("reviewTrigger.nextOpenTime.value", millis)
	}

	protected fun saveSkipCount(value: Int) {
		mPreferences.putInt("reviewTrigger.skipCounter.value", value)
	}

	protected fun saveStoreCount(value: Int) {
		mPreferences.putInt("reviewTrigger.storeCounter.value", value)
	}

	/**
	 * Fields are read only here; postpone writes nextOpenTime to preferences alone, so
	 * shouldShowReview on this instance still compares against the value loaded here.
	 */
	init {
		appOpenCount = loadAppOpenCount()
		// Example: a stored 0 becomes 1 on the first construction, 3 on the third and 4 on the
		// fourth, and from then on it stays 4.
		if (appOpenCount <= 3) {
			appOpenCount++
			saveAppOpenCount(appOpenCount)
		}
		nextOpenTime = loadNextOpenTime()
		skipCount = loadSkipCount()
		storeCount = loadStoreCount()
		shownCount = loadShownCount()
	}

	fun postpone(mode: PostponeMode) {
		if (mode == PostponeMode.STORE) {
			saveNextOpenTime(System.currentTimeMillis() + longPostponeMillis)
			storeCount++
			saveStoreCount(storeCount)
		} else if (mode == PostponeMode.FEEDBACK) {
			saveNextOpenTime(System.currentTimeMillis() + longPostponeMillis)
		} else {
			// The first skip waits 7 days and sets skipCount to 1; every later skip waits 30 days,
			// while store and feedback wait 120.
			if (skipCount == 0) {
				saveNextOpenTime(System.currentTimeMillis() + shortPostponeMillis)
				skipCount++
				saveSkipCount(skipCount)
			} else if (skipCount > 0) {
				saveNextOpenTime(System.currentTimeMillis() + mediumPostponeMillis)
			}
		}
	}

	fun shouldShowReview() : Boolean {
		// True only on the first call and while storeCount is at most 1: on the third open when no
		// time is stored, or from the fourth open when no time is stored or the stored time has
		// passed. Example: appOpenCount 4 with nextOpenTime one millisecond ago gives true.
		val shouldShow = if (!(storeCount > 1 || !fresh)
		&& ((appOpenCount == 3 && nextOpenTime == 0L) || (appOpenCount > 3 && (nextOpenTime == 0L || nextOpenTime > 0 && System.currentTimeMillis() >= nextOpenTime))))
			true else false
		if (shouldShow) {
			shownCount++
			saveShownCount(shownCount)
		}
		fresh = false
		return shouldShow
	}

	val totalShownCount: Int
		get() {
			return shownCount
		}
}
